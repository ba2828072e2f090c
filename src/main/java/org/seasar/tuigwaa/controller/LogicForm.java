/*
 * Backs a Struts editor for one logic rule made of an event, a condition predicate and a
 * procedure. Building the form from an existing TgwLogic runs init, which spreads the event over
 * EventForm, the predicate over predicateType plus one predicate subform, and the procedure over
 * procedureType plus ProcedureForm. getLogic runs the other way, reading the two type strings to
 * choose which subform fields become new predicate and procedure objects. The list and map getters
 * query the services for siteName to supply the editor's choices. The inner forms are non-static
 * so they can read the outer siteName.
 */
package org.seasar.tuigwaa.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.struts.validator.ValidatorForm;
import org.seasar.tuigwaa.cms.ContentsStoreService;
import org.seasar.tuigwaa.functor.UnaryPredicate;
import org.seasar.tuigwaa.functor.UnaryProcedure;
import org.seasar.tuigwaa.functor.common.TruePredicate;
import org.seasar.tuigwaa.logic.TgwEvent;
import org.seasar.tuigwaa.logic.TgwFunction;
import org.seasar.tuigwaa.logic.TgwLogic;
import org.seasar.tuigwaa.logic.functor.AggregationValuePredicate;
import org.seasar.tuigwaa.logic.functor.EmailSendProcedure;
import org.seasar.tuigwaa.logic.functor.PageJumpProcedure;
import org.seasar.tuigwaa.logic.functor.RowDeleteProcedure;
import org.seasar.tuigwaa.logic.functor.RowUpdateProcedure;
import org.seasar.tuigwaa.logic.functor.SecurityPredicate;
import org.seasar.tuigwaa.model.DAOService;
import org.seasar.tuigwaa.model.ModelService;
import org.seasar.tuigwaa.model.common.EntityInfo;
import org.seasar.tuigwaa.model.core.TgwAttribute;
import org.seasar.tuigwaa.model.core.TgwEntity;
import org.seasar.tuigwaa.model.util.EntityUtils;

/**
 * The two type strings are the only switch between subforms: fields of an unselected subform keep
 * whatever they hold, and getLogic never reads them.
 */
public class LogicForm extends ValidatorForm {

    private static final long serialVersionUID = 5944162789716916L;

    /**
     * The PROC_ keys are written by setProcedure and compared with equals in createProcedure; a
     * procedureType matching none of them makes createProcedure return null.
     */
    private static final String PROC_PAGEJUMP = "pageJump";

    private static final String PROC_ROWUPDATE = "rowUpdate";

    private static final String PROC_ROWDELETE = "rowDelete";

    private static final String PROC_EMAILSEND = "mailSend";

    /**
     * The PREDICATE_ keys work the same way for predicateType; an unmatched value makes
     * createPredicate return null.
     */
    private static final String PREDICATE_ANYTIME = "anytime";

    private static final String PREDICATE_VALUEFUNC = "valueFunc";

    private static final String PREDICATE_SECURITYFUNC = "securityFunc";

    /**
     * Scopes every service lookup here and is passed into AggregationValuePredicate by
     * ValueFuncPredicateForm.
     */
    private String siteName;

    private ModelService entityService;

    private ContentsStoreService slideService;

    private DAOService daoService;

    private String name;

    /**
     * The subforms are created up front so their getters never return null before a setter
     * replaces them.
     */
    private EventForm event = new EventForm();

    private ProcedureForm procedure = new ProcedureForm();

    /**
     * A new form therefore starts as an unconditional page jump until the user or init changes the
     * types.
     */
    private String predicateType = PREDICATE_ANYTIME;

    private String procedureType = PROC_PAGEJUMP;

    private ValueFuncPredicateForm valueFuncPredicate = new ValueFuncPredicateForm();

    private SecurityFuncPredicateForm securityFuncPredicate = new SecurityFuncPredicateForm();

    /**
     * Becomes true only in init, so it marks a form built from an existing logic; getLogic does
     * not change it.
     */
    private boolean saved = false;

    /**
     * Passes a null logic, so init is skipped and all fields keep their defaults with saved false.
     */
    public LogicForm(String siteName, ModelService entityService, ContentsStoreService slideService,
            DAOService daoService) {

        this(siteName, null, entityService, slideService, daoService);
    }

    public LogicForm(String siteName, TgwLogic logic, ModelService entityService, ContentsStoreService slideService,
            DAOService daoService) {

        this.siteName = siteName;
        this.entityService = entityService;
        this.slideService = slideService;
        this.daoService = daoService;

        if (logic != null) {
            init(logic);
        }
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * Sets saved before reading the logic. A predicate of none of the three known classes leaves
     * predicateType at its current value, and the procedure is decoded by the UnaryProcedure
     * overload of setProcedure.
     */
    private void init(TgwLogic logic) {
        this.saved = true;

        this.name = logic.getName();
        TgwEvent tgwevent = logic.getEvent();
        TgwFunction function = logic.getFunction();

        event.setEvent(tgwevent);

        UnaryPredicate predi = function.getPredicate();
        if (predi instanceof TruePredicate) {
            predicateType = PREDICATE_ANYTIME;
        } else if (predi instanceof AggregationValuePredicate) {
            predicateType = PREDICATE_VALUEFUNC;
            valueFuncPredicate.setPredicate((AggregationValuePredicate) predi);
        } else if (predi instanceof SecurityPredicate) {
            predicateType = PREDICATE_SECURITYFUNC;
            securityFuncPredicate.setPredicate((SecurityPredicate) predi);
        }

        UnaryProcedure proc = function.getProcedure();
        setProcedure(proc);
    }

    /**
     * Any exception from the store is printed and turned into a null return, so callers must
     * handle null as well as a list.
     */
    public List getPageList() {
        try {
            return slideService.getRecursivePageList(siteName, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Iterator getEntityList() {
        return entityService.getEntityIterator(siteName);
    }

    /**
     * Flattens the update rules of every entity into one list. Returns null when the service
     * returns no info list, and an empty list when there are no entities.
     */
    public List getUpdateRuleList() {
        List infoList = entityService.createEntityInfoList(siteName);
        if (infoList == null) {
            return null;
        }

        List list = new ArrayList();
        Iterator i = infoList.iterator();
        while (i.hasNext()) {
            EntityInfo info = (EntityInfo) i.next();
            list.addAll(info.getUpdateRuleList());
        }
        return list;
    }

    /**
     * Maps each entity to the values of its custom form function map. Entities whose map is null
     * or empty are left out, so the map can be empty; a null iterator gives null.
     */
    public Map getCustomFormMap() {
        Iterator itr = entityService.getEntityIterator(siteName);
        if (itr == null) {
            return null;
        }

        Map map = new HashMap();
        while (itr.hasNext()) {
            TgwEntity entity = (TgwEntity) itr.next();
            Map customFormMap = daoService.getCustomFormFunctionMap(entity);
            if (customFormMap != null && customFormMap.size() > 0) {
                map.put(entity, customFormMap.values());
            }
        }
        return map;
    }

    /**
     * Built like getCustomFormMap, but from each entity's value functions.
     */
    public Map getAggregationValueMap() {
        Iterator itr = entityService.getEntityIterator(siteName);
        if (itr == null) {
            return null;
        }

        Map map = new HashMap();
        while (itr.hasNext()) {
            TgwEntity entity = (TgwEntity) itr.next();
            Map valueFuncMap = daoService.getValueFunctionMap(entity);
            if (valueFuncMap != null && valueFuncMap.size() > 0) {
                map.put(entity, valueFuncMap.values());
            }
        }
        return map;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public EventForm getEvent() {
        return event;
    }

    public void setEvent(EventForm event) {
        this.event = event;
    }

    public String getPredicateType() {
        return predicateType;
    }

    public void setPredicateType(String predicateType) {
        this.predicateType = predicateType;
    }

    /**
     * Builds fresh objects on every call. The event is built first because createProcedure needs
     * it: for a mail send, the recipient entity comes from the event option.
     */
    public TgwLogic getLogic() {
        String name = getName();
        TgwEvent tevent = getEvent().getEvent();
        UnaryPredicate predicate = createPredicate();
        UnaryProcedure procedure = createProcedure(tevent);
        TgwFunction tfunction = new TgwFunction(predicate, procedure);

        return new TgwLogic(name, tevent, tfunction);
    }

    /**
     * Compares with equals on the stored string, so a null predicateType throws a
     * NullPointerException instead of reaching the final null return.
     */
    private UnaryPredicate createPredicate() {
        if (getPredicateType().equals(PREDICATE_ANYTIME)) {
            return TruePredicate.INSTANCE;
        } else if (getPredicateType().equals(PREDICATE_VALUEFUNC)) {
            return getValueFuncPredicate().getPredicate();
        } else if (getPredicateType().equals(PREDICATE_SECURITYFUNC)) {
            return getSecurityFuncPredicate().getPredicate();
        }
        return null;
    }

    /**
     * Decodes a procedure object into procedureType and ProcedureForm fields. A procedure of none
     * of the four classes leaves both unchanged, so an existing rule keeps showing the previous or
     * default type.
     */
    public void setProcedure(UnaryProcedure proc) {
        if (proc instanceof PageJumpProcedure) {
            PageJumpProcedure pageJumpProc = (PageJumpProcedure) proc;
            procedureType = PROC_PAGEJUMP;
            procedure.setPageName(pageJumpProc.getPageName());
            procedure.setRedirect(pageJumpProc.isRedirect());
        } else if (proc instanceof RowUpdateProcedure) {
            RowUpdateProcedure rowUpdateProc = (RowUpdateProcedure) proc;
            procedureType = PROC_ROWUPDATE;
            // Joins entity and DAO names with a dot, for example entity Order and DAO close give
            // Order.close, which createProcedure splits back.
            procedure.setUpdateRuleName(rowUpdateProc.getEntityName() + "." + rowUpdateProc.getUpdateDaoName());
        } else if (proc instanceof RowDeleteProcedure) {
            RowDeleteProcedure rowDeleteProc = (RowDeleteProcedure) proc;
            procedure.setDeleteEntityName(rowDeleteProc.getEntityName());
            procedureType = PROC_ROWDELETE;
        } else if (proc instanceof EmailSendProcedure) {
            EmailSendProcedure emailSendProc = (EmailSendProcedure) proc;
            procedureType = PROC_EMAILSEND;
            procedure.setMailPageName(emailSendProc.getPageName());
            procedure.setMailType(emailSendProc.getType());
        }
    }

    /**
     * Reads only the ProcedureForm fields for the chosen type. As with predicates, a null
     * procedureType throws rather than returning null.
     */
    public UnaryProcedure createProcedure(TgwEvent tevent) {
        if (getProcedureType().equals(PROC_PAGEJUMP)) {
            return new PageJumpProcedure(getProcedure().getPageName(), getProcedure().isRedirect());
        } else if (getProcedureType().equals(PROC_ROWDELETE)) {
            String entityName = getProcedure().getDeleteEntityName();
            return new RowDeleteProcedure(entityName);
        } else if (getProcedureType().equals(PROC_ROWUPDATE)) {
            String updateRuleName = getProcedure().getUpdateRuleName();
            // Splits on a literal dot: Order.close gives Order and close. A name with no dot
            // leaves array with one element, so reading array[1] throws
            // ArrayIndexOutOfBoundsException; with a.b.c, only a and b are used.
            String[] array = updateRuleName.split("\\.");
            String entityName = array[0];
            String daoName = array[1];
            return new RowUpdateProcedure(entityName, daoName);
        } else if (getProcedureType().equals(PROC_EMAILSEND)) {
            // the event option names the entity whose email field receives the mail
            String entityName = tevent.getOption();
            // An unknown entity yields no procedure at all, so getLogic then builds a function
            // with a null procedure.
            TgwEntity entity = entityService.getEntity(siteName, entityName);
            if (entity == null) {
                return null;
            }
            // The loop does not stop at the first match, so when several fields are emails the
            // last one wins; with none, a null field name is passed on.
            String emailField = null;
            Iterator i = entity.getFieldIterator();
            while (i.hasNext()) {
                TgwAttribute field = (TgwAttribute) i.next();
                if (EntityUtils.isEmail(field)) {
                    emailField = field.getName();
                }
            }
            return new EmailSendProcedure(emailField, getProcedure().getMailPageName(), getProcedure().getMailType());
        }

        // Reached only when procedureType matches none of the four keys.
        return null;
    }

    public String getProcedureType() {
        return procedureType;
    }

    public void setProcedureType(String procedureType) {
        this.procedureType = procedureType;
    }

    public ValueFuncPredicateForm getValueFuncPredicate() {
        return valueFuncPredicate;
    }

    public void setValueFuncPredicate(ValueFuncPredicateForm valueFuncPredicate) {
        this.valueFuncPredicate = valueFuncPredicate;
    }

    public SecurityFuncPredicateForm getSecurityFuncPredicate() {
        return securityFuncPredicate;
    }

    public void setSecurityFuncPredicate(SecurityFuncPredicateForm securityFuncPredicate) {
        this.securityFuncPredicate = securityFuncPredicate;
    }

    public ProcedureForm getProcedure() {
        return procedure;
    }

    public void setProcedure(ProcedureForm procedure) {
        this.procedure = procedure;
    }

    /**
     * Holds a separate option field for each event type, so switching the type does not erase the
     * values entered for the other types; only the field matching type is read back. The type
     * defaults to pageView.
     */
    public class EventForm {

        private String type = "pageView";

        private String pageName;

        private String afterEntityName;

        private String beforeEntityName;

        private String afterCustomFormName;

        private String beforeCustomFormName;

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public String getAfterEntityName() {
            return afterEntityName;
        }

        public void setAfterEntityName(String afterEntityName) {
            this.afterEntityName = afterEntityName;
        }

        public String getBeforeEntityName() {
            return beforeEntityName;
        }

        public void setBeforeEntityName(String beforeEntityName) {
            this.beforeEntityName = beforeEntityName;
        }

        public String getPageName() {
            return pageName;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public String getAfterCustomFormName() {
            return afterCustomFormName;
        }

        public void setAfterCustomFormName(String afterCustomFormName) {
            this.afterCustomFormName = afterCustomFormName;
        }

        public String getBeforeCustomFormName() {
            return beforeCustomFormName;
        }

        public void setBeforeCustomFormName(String beforeCustomFormName) {
            this.beforeCustomFormName = beforeCustomFormName;
        }

        /**
         * Copies the type as given. For a type outside the five known ones, the option is dropped
         * and no option field changes.
         */
        public void setEvent(TgwEvent event) {
            setType(event.getType());
            String option = event.getOption();
            if ("pageView".equals(getType())) {
                setPageName(option);
            } else if ("beforeDataSave".equals(getType())) {
                setBeforeEntityName(option);
            } else if ("afterDataSave".equals(getType())) {
                setAfterEntityName(option);
            } else if ("beforeCustomFormSave".equals(getType())) {
                setBeforeCustomFormName(option);
            } else if ("afterCustomFormSave".equals(getType())) {
                setAfterCustomFormName(option);
            }
        }

        /**
         * For an unknown type the option stays null, and the event is still created with that
         * type.
         */
        public TgwEvent getEvent() {
            String option = null;
            if ("pageView".equals(getType())) {
                option = getPageName();
            } else if ("beforeDataSave".equals(getType())) {
                option = getBeforeEntityName();
            } else if ("afterDataSave".equals(getType())) {
                option = getAfterEntityName();
            } else if ("beforeCustomFormSave".equals(getType())) {
                option = getBeforeCustomFormName();
            } else if ("afterCustomFormSave".equals(getType())) {
                option = getAfterCustomFormName();
            }
            return new TgwEvent(getType(), option);
        }
    }

    /**
     * funcName packs the entity and aggregation function as entity.function, the same dotted form
     * used for update rules.
     */
    public class ValueFuncPredicateForm {

        private String funcName;

        private String condition;

        private Double value;

        public void setFuncName(String funcName) {
            this.funcName = funcName;
        }

        public String getFuncName() {
            return this.funcName;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public String getCondition() {
            return this.condition;
        }

        public void setValue(Double value) {
            this.value = value;
        }

        public Double getValue() {
            return this.value;
        }

        /**
         * Needs funcName with at least one dot, or array[1] throws; a null funcName throws too.
         * siteName comes from the enclosing LogicForm, and value may be null.
         */
        public UnaryPredicate getPredicate() {
            String[] array = funcName.split("\\.");
            String entityName = array[0];
            String aggFuncName = array[1];
            return new AggregationValuePredicate(siteName, entityName, aggFuncName, value, condition);
        }

        /**
         * Inverse of getPredicate: the entity and aggregation names are joined with a dot, and the
         * predicate's opcode becomes the condition.
         */
        public void setPredicate(AggregationValuePredicate aggPredi) {
            this.funcName = aggPredi.getEntityName() + "." + aggPredi.getAggregationFuncName();
            this.value = aggPredi.getValue();
            this.condition = aggPredi.getOpcode();
        }
    }

    /**
     * Holds only a role name; getPredicate wraps it in a new SecurityPredicate on each call, even
     * when the role is null.
     */
    public class SecurityFuncPredicateForm {

        private String role;

        public String getRole() {
            return role;
        }

        public void setRole(String roleName) {
            role = roleName;
        }

        public UnaryPredicate getPredicate() {
            return new SecurityPredicate(role);
        }

        public void setPredicate(SecurityPredicate predicate) {
            this.role = predicate.getRole();
        }
    }

    /**
     * One flat holder for the fields of every procedure kind: pageName and redirect for a page
     * jump, mailPageName and mailType for mail, updateRuleName for a row update, deleteEntityName
     * for a row delete.
     */
    public class ProcedureForm {

        /**
         * Used only by page jumps; the mail procedure keeps its page in mailPageName, so the two
         * do not overwrite each other.
         */
        private String pageName;

        private String mailPageName;

        private String mailType;

        /**
         * Stored in the dotted entity.dao form that createProcedure splits.
         */
        private String updateRuleName;

        private String deleteEntityName;

        /**
         * A primitive, so an unset redirect reads as false and a page jump built from a fresh form
         * does not redirect.
         */
        private boolean redirect;

        public String getPageName() {
            return pageName;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public void setMailPageName(String mailPageName) {
            this.mailPageName = mailPageName;
        }

        public String getMailPageName() {
            return mailPageName;
        }

        public void setUpdateRuleName(String updateRuleName) {
            this.updateRuleName = updateRuleName;
        }

        public String getUpdateRuleName() {
            return updateRuleName;
        }

        public String getDeleteEntityName() {
            return deleteEntityName;
        }

        public void setDeleteEntityName(String deleteEntityName) {
            this.deleteEntityName = deleteEntityName;
        }

        public String getMailType() {
            return mailType;
        }

        public void setMailType(String mailType) {
            this.mailType = mailType;
        }

        public boolean isRedirect() {
            return redirect;
        }

        public void setRedirect(boolean redirect) {
            this.redirect = redirect;
        }
    }
}
