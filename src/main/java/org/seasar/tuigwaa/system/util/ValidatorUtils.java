/*
 * Builds Commons Validator fields from model attributes, and fills small HTML and JavaScript
 * snippets from fixed templates. createDepends turns an attribute into a RuleList holding rule
 * names, the maxlength var and an extra arg carrying the length. bindField then turns that list
 * into a Field and adds it to a Form, keyed by the dyna property name or the converter name. Each
 * snippet getter puts its arguments into a placeholder map for SimpleTemplateUtils.replace.
 * STRING_MAX_LENGTH is set once in the static block and read by createDepends.
 */
package org.seasar.tuigwaa.system.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.Arg;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.Form;
import org.apache.commons.validator.Var;
import org.seasar.tuigwaa.common.util.CharUtils;
import org.seasar.tuigwaa.common.util.SimpleTemplateUtils;
import org.seasar.tuigwaa.core.util.TgwNameUtils;
import org.seasar.tuigwaa.core.util.TgwResource;
import org.seasar.tuigwaa.model.core.TgwAttribute;
import org.seasar.tuigwaa.model.core.attr.FileAttribute;
import org.seasar.tuigwaa.model.core.attr.FloatAttribute;
import org.seasar.tuigwaa.model.core.attr.IntegerAttribute;
import org.seasar.tuigwaa.model.core.attr.ListAttribute;
import org.seasar.tuigwaa.model.core.attr.StringAttribute;
import org.seasar.tuigwaa.model.util.TgwAttributeUtils;

public class ValidatorUtils {

    /**
     * Names of the validator rules; createDepends joins them, comma-separated, into a Field's
     * depends string.
     */
    private static final String RULE_REQUIRED  = "required";

    private static final String RULE_INTEGER   = "integer";

    private static final String RULE_FLOAT     = "float";

    private static final String RULE_MAXLENGTH = "maxlength";

    private static final String RULE_EMAIL     = "email";

    private static final String RULE_URL       = "url";

    /**
     * Fallback maxlength for string attributes whose own length is zero or negative.
     */
    private static int          STRING_MAX_LENGTH;

    /**
     * Templates whose ${name} placeholders are filled from the maps built by the getters below.
     */
    private final static String FUNC_LINKBUTTON = "<input type=\"button\" value=\"${value}\" onclick=\"javascript:window.location='${url}';\"/>";

    /**
     * This template is filled through the two-argument replace call in getDeleteConfirmationFunc
     * rather than a map.
     */
    private final static String FUNC_DELETECONFIRMATION = "javascript:confirmBeforeDelete('${0}');";

    private final static String FUNC_ADDSTRINGARRAY = "addStringArray(${ROW}, ${COLUMN}, ${DEFAULT_INPUT_SIZE});";

    private final static String FUNC_REMOVESTRINGARRAY = "removeStringArray(${ROW}, ${COLUMN});";

    private final static String ONCHANGECALENDAR = "onChangeCalendar(document.getElementsByName('${elemName}')[0], document.getElementsByName('${elemName}')[1],document.getElementsByName('${elemName}')[2],${nullOption});";

    /**
     * For example, form name "userForm" gives "return validateUserForm(this);".
     */
    private final static String ON_FORM_SUBMIT = "return validate${FORMNAME}(this);";

    private final static String FUNC_BOOLEAN_ATTRIBUTE = "booleanAttribute(${ROW}, ${COLUMN}, ${ISCHECKTYPE});";

    static {
        // The default is assigned before parsing, so a missing or non-numeric resource message
        // keeps 100. parseInt throws NumberFormatException for null too, and the catch swallows
        // it.
        STRING_MAX_LENGTH = 100;
        String maxLength = TgwResource.getMessage("attr.string.maxlength");
        try {
            STRING_MAX_LENGTH = Integer.parseInt(maxLength);
        } catch (NumberFormatException nfe) {
            // noop
        }
    }

    /**
     * <p>
     * addStringArray()のペタ書きjavascript関数を生成する。
     * </p>
     * @param row 行数
     * @param column 列数
     * @param defaultInputSize 入力ボックスのデフォルトサイズ
     * @return
     */
    public static String getAddStringArrayFunction(int row, int column,
            int defaultInputSize) {
        // For example, row 2, column 3 and size 20 give "addStringArray(2, 3, 20);".
        Map<String, String> map = new HashMap<String, String>();
        map.put("ROW", String.valueOf(row));
        map.put("COLUMN", String.valueOf(column));
        map.put("DEFAULT_INPUT_SIZE", String.valueOf(defaultInputSize));
        return SimpleTemplateUtils.replace(FUNC_ADDSTRINGARRAY, map);
    }

    /**
     * <p>
     * 指定したvalueを持つボタンを生成する。
     * </p>
     * @param value ボタンのvalue
     * @param url クリック時に飛ぶパス
     * @return
     */
    public static String getLinkButton(String value, String url) {
        // value and url go into the markup as given, with no escaping here.
        Map<String, String> map = new HashMap<String, String>();
        map.put("value", value);
        map.put("url", url);
        return SimpleTemplateUtils.replace(FUNC_LINKBUTTON, map);
    }

    /**
     * <p>
     * removeStringArray関数を生成する。
     * </p>
     * @param row 行数
     * @param column 列数
     * @return
     */
    public static String getRemoveStringArrayFunction(int row, int column) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ROW", String.valueOf(row));
        map.put("COLUMN", String.valueOf(column));
        return SimpleTemplateUtils.replace(FUNC_REMOVESTRINGARRAY, map);
    }

    /**
     * <p>
     * booleanAttribute関数を生成する。
     * </p>
     * @param row 行数
     * @param column 列数
     * @param isCheckType チェックボックスか否か
     * @return
     */
    public static String getBooleanAttributeFunction(int row, int column,
            boolean isCheckType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ROW", String.valueOf(row));
        map.put("COLUMN", String.valueOf(column));
        // String.valueOf yields "true" or "false", which the script reads as a boolean literal.
        map.put("ISCHECKTYPE", String.valueOf(isCheckType));
        return SimpleTemplateUtils.replace(FUNC_BOOLEAN_ATTRIBUTE, map);
    }

    /**
     * <p>
     * form submit時に呼ばれるonSubmitValueのjavascript関数名を生成する。
     * </p>
     * @param formName
     * @return 
     */
    public static String getOnSumbmitForm(String formName) {
        // Only the first character is uppercased, to form the validate function name; the rest of
        // the name is kept.
        String capitalizedFormName = StringUtils.capitalize(formName);

        return SimpleTemplateUtils.replace(ON_FORM_SUBMIT, "FORMNAME",
                capitalizedFormName);
    }

    /**
     * <p>
     * onChangeCalendar関数を生成する。
     * </p>
     * @param elemName
     * @param nullOption
     * @return
     */
    public static String getOnChangeCalendar(String elemName,
            boolean nullOption) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("elemName", elemName);
        map.put("nullOption", String.valueOf(nullOption));

        return SimpleTemplateUtils.replace(ONCHANGECALENDAR, map);
    }

    /**
     * <p>
     * validateForm用フィールドを生成し、それをバインドする。
     * </p>
     * @param form
     * @param attr
     */
    public static void bindField(Form form, TgwAttribute attr) {
        // Same as the three-argument form, with no indexed list property set on the field.
        ValidatorUtils.bindField(form, attr, null);
    }

    /**
     * <p>
     * deleteを行う場合のonclickに設定する、JavaScriptのURLを生成する。
     * This method uses URL encoder. Please specify appropriate value 
     * for "needEncode".
     * </p>
     * @param page 遷移先のページ
     * @return 生成したJavaScriptのURL
     */
    public static String getDeleteConfirmationFunc(String page,
            boolean needEncode) {
        // With needEncode set, the page is URL-encoded before it goes into the quoted
        // confirmBeforeDelete argument.
        if (needEncode) {
            page = CharUtils.urlEncode(page);
        }
        return SimpleTemplateUtils.replace(FUNC_DELETECONFIRMATION, page);
    }

    /**
     * <p>
     * validateForm用フィールドを生成し、それをバインドする。
     * </p>
     * @param form 
     */
    public static void bindField(Form form, TgwAttribute attr,
            String indexedListProperty) {
        // Rules are built first, even for attributes that the converter check below then skips.
        RuleList rules = createDepends(attr);
        String columnName = null;
        if (TgwAttributeUtils.needConverter(attr)) {
            // Of the attributes that need a converter, only list and file attributes get a field,
            // bound under the converter name. Any other such attribute returns without adding
            // anything to the form.
            if (!(attr instanceof ListAttribute || attr instanceof FileAttribute))
                return;
            columnName = TgwNameUtils.toDynaConverterName(attr.getName());
        } else {
            columnName = TgwNameUtils.toDynaPropertyName(attr.getName());
        }
        // No field is added when there are no rules, for example for a non-required attribute that
        // is not an integer, float or string attribute.
        if (rules.size() > 0) {
            String displayName = attr.getDisplayName();
            bindField(form, rules, columnName, displayName, indexedListProperty);
        }
    }

    /**
     * <p>
     * Field を生成し、バインドする。
     * </p>
     * @param form
     * @param rules
     * @param columnName
     * @param displayName
     * @param indexedListProperty 指定された場合のみ設定する
     */
    public static void bindField(Form form, RuleList rules, String columnName,
            String displayName, String indexedListProperty) {
        // createField sets the property, the depends string and the vars.
        Field newField = rules
                .createField(columnName);

        // Only set when the caller passes one; the two-argument bindField passes null.
        if (indexedListProperty != null) {
            newField.setIndexedListProperty(indexedListProperty);
        }
        // The first arg carries the display name as literal text, because setResource(false) means
        // it is not looked up as a message key.
        Arg arg = new Arg();
        arg.setKey(displayName);
        arg.setResource(false);
        newField.addArg(arg);
        // The rule args, such as the maxlength length, follow the display name.
        for (Iterator<Arg> i = rules.getExtraArgs().iterator(); i.hasNext();) {
            newField.addArg(i.next());
        }

        form.addField(newField);
    }

    /**
     * <p>
     * validatonRuleList を生成する。
     * </p>
     */
    public static RuleList createDepends(TgwAttribute attr) {
        RuleList rules = new RuleList();
        // "required" is added first, so it leads the depends string.
        if (attr.isRequired())
            rules.add(RULE_REQUIRED);
        // Each attribute gets at most one type rule, chosen in this order: integer, float, then
        // string.
        if (attr instanceof IntegerAttribute) {
            rules.add(RULE_INTEGER);
        } else if (attr instanceof FloatAttribute) {
            rules.add(RULE_FLOAT);
        } else if (attr instanceof StringAttribute) {
            StringAttribute sField = (StringAttribute) attr;
            int length = sField.getLength();
            // For example, a required string of length 0 gets depends "required,maxlength", the
            // var maxlength=100 and an extra arg "100", assuming the default limit.
            if (length <= 0) {
                length = STRING_MAX_LENGTH;
            }
            rules.add(RULE_MAXLENGTH);
            Var var = new Var();
            var.setName(RULE_MAXLENGTH);
            // The limit is stored twice: once as the var the maxlength rule checks, and once as a
            // literal arg for the error message.
            var.setValue("" + length);
            rules.addVar(var);
            Arg arg = new Arg();
            arg.setKey("" + length);
            arg.setResource(false);
            // The nested class's private list is reached directly; the Java language allows this
            // between nested and enclosing classes.
            rules.extraArgs.add(arg);
            // A null pattern adds no format rule, and patterns other than email and url add
            // nothing.
            if (sField.getPattern() != null) {
                switch (sField.getPattern()) {
                case email: {
                    rules.add(RULE_EMAIL);
                    break;
                }
                case url: {
                    rules.add(RULE_URL);
                    break;
                }
                }
            }
        }
        return rules;
    }

    /**
     * Collects rule names, vars and message args in insertion order. The order of extraArgs sets
     * their order after the display name.
     */
    static class RuleList {
        private List<String> ruleNames = new ArrayList<String>();

        private List<Var>    vars      = new ArrayList<Var>();

        private List<Arg>    extraArgs = new ArrayList<Arg>();

        public void add(String ruleName) {
            ruleNames.add(ruleName);
        }

        public void addVar(Var var) {
            vars.add(var);
        }

        public int size() {
            return ruleNames.size();
        }

        public List<Arg> getExtraArgs() {
            return extraArgs;
        }

        public Field createField(String columnName) {
            Field newField = new Field();
            newField.setProperty(columnName);

            // Names are joined without spaces, for example "required,maxlength,email". An empty
            // list gives an empty depends string.
            StringBuffer buf = new StringBuffer();
            boolean first = true;
            for (Iterator<String> i = ruleNames.iterator(); i.hasNext();) {
                if (first) {
                    first = false;
                } else {
                    buf.append(",");
                }
                buf.append(i.next());
            }

            newField.setDepends(buf.toString());
            // Every collected var is attached to the field, whichever rule uses it.
            for (Iterator<Var> i = vars.iterator(); i.hasNext();) {
                newField.addVar(i.next());
            }
            return newField;
        }

        /**
         * Tells whether a rule name was added to this list.
         */
        public boolean contains(String ruleName) {
            return ruleNames.contains(ruleName);
        }
    }

}
