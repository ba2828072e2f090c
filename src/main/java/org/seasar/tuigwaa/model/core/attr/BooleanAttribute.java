/*
 * Declares a Boolean attribute that registers a Hibernate mapping handler, an Ecore EBoolean
 * converter and one display function shared by the table and data views. The display function
 * renders stored values through configurable true and false labels, which live in the attribute's
 * key-value store next to a form type.
 */
package org.seasar.tuigwaa.model.core.attr;

import org.eclipse.emf.ecore.EcorePackage;
import org.seasar.tuigwaa.common.functor.UnaryFunction;
import org.seasar.tuigwaa.database.dataset.DataTableView;
import org.seasar.tuigwaa.database.hibernate.GenericHbmDocumentHandler;
import org.seasar.tuigwaa.model.core.impl.TgwAbstractAttributeImpl;
import org.seasar.tuigwaa.model.emf.EStructuralFeatureConverter;

public class BooleanAttribute extends TgwAbstractAttributeImpl {
	public BooleanAttribute(){
		setJavaClass(Boolean.class);
		setProcedure(new GenericHbmDocumentHandler(this));
		setFunction(new EStructuralFeatureConverter(this
				,EcorePackage.eINSTANCE.getEBoolean()));
		// viewFunction is an instance field initializer, so it has already run when the
		// constructor body reaches this line, even though it is declared below.
		setFunction(DataTableView.Scope.tableView,viewFunction);
		setFunction(DataTableView.Scope.dataView,viewFunction);		
	}
	private UnaryFunction<String,Object> viewFunction = new UnaryFunction<String,Object>(){
		public String evaluate(Object data){
			Boolean value = (Boolean)BooleanAttribute.this.getValue(data);
			// A missing value yields null rather than the false label, so an unset flag is not
			// shown as false.
			if(value == null){
				return null;
			}
			// With label.true set to "Yes", a true value renders as "Yes"; with no label stored it
			// renders as "true".
			return value.booleanValue()? BooleanAttribute.this.getTrueStr() :
				BooleanAttribute.this.getFalseStr();
		}
	};
	public String getTrueStr(){
		// Falls back to "true" whenever no label is stored, so callers never receive null here.
		if(this.get("label.true") == null){
			return "true";
		}
		return (String)this.get("label.true");
	}
	public void setTrueStr(String trueStr){
		this.set("label.true",trueStr);
	}
	public String getFalseStr(){
		// Same fallback as getTrueStr, giving "false" when label.false is unset.
		if(this.get("label.false") == null){
			return "false";
		}
		return (String)this.get("label.false");
	}
	public void setFalseStr(String falseStr){
		this.set("label.false",falseStr);
	}
	public void setFormType(String formType){
		this.set("formType",formType);
	}
	public String getFormType(){
		return (String)this.get("formType");
	}

}
