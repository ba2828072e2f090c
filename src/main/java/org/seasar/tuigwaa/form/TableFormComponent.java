/*
 * Renders an entity form as table rows by delegating to a wrapped EntityFormComponent. For each
 * row, a name prefix comes from AbstractRowSetForm.getPrefix(index), and the wrapped component
 * builds that row's FormElements. This class then filters the elements by header names, optionally
 * prepends an id cell, and merges a hidden id input into the first cell. Multipart mode, hidden
 * properties and foreign-key bindings are all taken from or passed to the wrapped component.
 */
package org.seasar.tuigwaa.form;

import com.beldatra.util.HtmlBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.seasar.tuigwaa.ajax.AbstractRowSetForm;
import org.seasar.tuigwaa.model.core.TgwAttribute;
import org.seasar.tuigwaa.model.util.EntityUtils;

public class TableFormComponent extends AbstractFormComponent {

    private EntityFormComponent formComponent;

    public TableFormComponent(String siteName,
            EntityFormComponent formComponent, String actionName, String formName) {

        super(siteName, null);
        this.formComponent = formComponent;

        setActionName(actionName);
        setFormName(formName);
    }

    /**
     * Returns null unless the wrapped component is a CustomFormComponent.
     */
    public String getCustomFormName() {
        if (formComponent instanceof CustomFormComponent) {
            CustomFormComponent customFormComponent = (CustomFormComponent) formComponent;
            return customFormComponent.getCustomFormName();
        }

        return null;
    }

    public String getOriginalFormName() {
        return formComponent.getFormName();
    }

    public String[] getFieldElems(int index, Object valueObject,
            String removeButton) {

        // No header filter applies here, so every element is kept and the remove button becomes
        // the last cell.
        List elems = toRowElements(index, valueObject);
        elems.add(removeButton);
        return (String[]) elems.toArray(new String[elems.size()]);
    }

    public List toRowElements(int index, Object valueObject) {
        return toRowElements(index, valueObject, null);
    }

    public void setBindingFkObjMap(Map bindingFkObjMap) {
        formComponent.setBindingFkObjMap(bindingFkObjMap);
    }

    public String getExtraHidden() {
        // Concatenates the extra hidden markup of every entity attribute, skipping attributes for
        // which createExtraHidden returns null; yields an empty string when none produce any.
        Iterator itr = formComponent.getEntity().getFieldIterator();
        String ret = "";
        while (itr.hasNext()) {
            TgwAttribute attr = (TgwAttribute) itr.next();
            String hidden = formComponent.createExtraHidden(attr);
            if (hidden != null) {
                ret += hidden;
            }
        }
        return ret;
    }

    public List toRowElements(int index, Object valueObject, List headers) {
        String prefix = AbstractRowSetForm.getPrefix(index);
        List list = formComponent.getRowElements(prefix, valueObject);
        // The list must end up non-empty, because cell 0 later receives the hidden id; with no
        // matching header and no elements, set(0) throws IndexOutOfBoundsException.
        List htmlList = new ArrayList();

        // The id cell is added only when "id" is among the headers, and it then becomes the cell
        // that carries the hidden id.
        if (headers != null && headers.contains("id")) {
            htmlList.add(toIdCell(prefix, valueObject));
        }

        for (Iterator i = list.iterator(); i.hasNext();) {
            FormElement elem = (FormElement) i.next();
            // A null header list keeps every element; otherwise elements are matched by attribute
            // name.
            if (headers == null || headers.contains(elem.getAttrName())) {
                htmlList.add(elem.getElement());
            }
        }
        // the hidden id field is carried in the first cell of the row
        htmlList.set(0, toHiddenId(prefix, valueObject) + htmlList.get(0));
        return htmlList;
    }

    private String toIdCell(String prefix, Object valueObject) {
        // A null value object, such as a blank row, gets an empty id cell.
        if (valueObject != null) {
            return String.valueOf(EntityUtils.getId(valueObject));
        }

        return "";
    }

    private String toHiddenId(String prefix, Object valueObject) {
        String id = "";
        if (valueObject != null) {
            id = String.valueOf(EntityUtils.getId(valueObject));
        }

        HtmlBuffer buf = new HtmlBuffer();
        // The field name is the row prefix plus "__id__", so each row's id posts under its own
        // name; it is empty when valueObject is null.
        buf.appendHidden(prefix + "__id__", id);

        return buf.toString();
    }

    public EntityFormComponent getFormComponent() {
        return formComponent;
    }

    @Override
    protected String getOnSubmitFunction() {
        return null;
    }

    @Override
    protected boolean isMultiPart() {
        return formComponent.isMultiPart();
    }

    @Override
    protected Map getHiddenProperties() {
        return formComponent.getHiddenProperties();
    }

}
