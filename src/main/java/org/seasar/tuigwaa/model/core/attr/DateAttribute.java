/*
 * Maps a java.util.Date attribute and derives a year range, relative to the current year, for
 * choosing dates. Each bound is a year number plus a suffix: fix uses the year itself, before
 * subtracts it from the current year, after adds it. The constructor also hooks into POJO
 * generation, adding three Integer properties per date for year, month and day.
 */
package org.seasar.tuigwaa.model.core.attr;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.emf.ecore.EcorePackage;
import org.seasar.tuigwaa.common.functor.UnaryProcedure;
import org.seasar.tuigwaa.database.hibernate.GenericHbmDocumentHandler;
import org.seasar.tuigwaa.model.core.impl.TgwAbstractAttributeImpl;
import org.seasar.tuigwaa.model.emf.EStructuralFeatureConverter;
import org.seasar.tuigwaa.model.javaclass.PojoClassGenerator;

/**
 * Mapping java.util.Date
 */
public class DateAttribute extends TgwAbstractAttributeImpl {
	public static final String PROP_PREFIX_DATEYEAR = "tgw_dateyear_";
	public static final String PROP_PREFIX_DATEMONTH = "tgw_datemonth_";
	public static final String PROP_PREFIX_DATEDATE = "tgw_datedate_";
	public static final String SUFFIX_BEFORE = "before";
	public static final String SUFFIX_AFTER = "after";
	public static final String SUFFIX_FIX = "fix";
	
	/**
	 * Lists the three suffixes that getStartValue and getEndValue recognise.
	 */
	public static final String[] SUFFIXES = {SUFFIX_FIX,SUFFIX_BEFORE,SUFFIX_AFTER};
	public static final String SUFFIX_AGGREGATION_YEAR = PROP_PREFIX_DATEYEAR;
	/**
	 * The year-month aggregation key joins the year and month prefixes with a comma.
	 */
	public static final String SUFFIX_AGGREGATION_YEARMONTH = PROP_PREFIX_DATEYEAR + "," + PROP_PREFIX_DATEMONTH;
	public DateAttribute(){
		this.setJavaClass(Date.class);
		// addProcedure appends the POJO hook, while setProcedure installs the mapping handler; the
		// hook field is already initialised at this point.
		this.addProcedure(this.extraPojoProcedure);
		this.setProcedure(new GenericHbmDocumentHandler(this));
		this.setFunction(
				new EStructuralFeatureConverter(this
			,EcorePackage.eINSTANCE.getEDate()));
		// Both bounds start as fix, so with no years stored the range falls back to the current
		// year minus ten through the current year plus ten.
		this.set("startSuffix",this.SUFFIX_FIX);
		this.set("endSuffix",this.SUFFIX_FIX);
		this.setConstant("converter","dateConverter");
	}
	public String getEndSuffix(){
		return (String)this.get("endSuffix");
	}
	public void setEndSuffix(String endSuffix) {
		this.set("endSuffix",endSuffix);
	}
	public int getEndYear() {
		return this.getInt("endYear");
	}
	public void setEndYear(int endYear) {
		this.set("endYear",endYear);
	}
	public String getStartSuffix(){
		return (String)this.get("startSuffix");
	}
	public void setStartSuffix(String startSuffix){
		this.set("startSuffix",startSuffix);
	}
	public int getStartYear(){
		return this.getInt("startYear");
	}
	public void setStartYear(int startYear){
		this.set("startYear",startYear);
	}
	
	private int getCurYear(){
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	public int getStartValue(){
		// With current year Y: after with startYear 3 gives Y+3, before with 5 gives Y-5, fix with
		// 1990 gives 1990, and fix with 0 or any unknown or null suffix gives Y-10.
		if(this.SUFFIX_AFTER.equals(this.getStartSuffix())){
			return this.getStartYear() + this.getCurYear();
		}else if(this.SUFFIX_BEFORE.equals(this.getStartSuffix())){
			return this.getCurYear() - this.getStartYear();
		}else if(this.SUFFIX_FIX.equals(this.getStartSuffix())){
			if(this.getStartYear() <= 0){
				return this.getCurYear() - 10;
			}else{
				return this.getStartYear();
			}
		}else{
			return this.getCurYear() - 10;
		}
	}
	public int getEndValue(){
		if(this.SUFFIX_AFTER.equals(this.getEndSuffix())){
			return this.getEndYear() + this.getCurYear();
		}else if(this.SUFFIX_BEFORE.equals(this.getEndSuffix())){
			return this.getCurYear() - this.getEndYear();
		}else if(this.SUFFIX_FIX.equals(this.getEndSuffix())){
			// An end year of zero or below counts as unset and becomes Y+10, mirroring the start
			// bound's Y-10.
			if(this.getEndYear() <= 0){
				return this.getCurYear() + 10;
			}else{
				return this.getEndYear();
			}
		}else{
			return this.getCurYear() + 10;
		}
	}
	
	/**
	 * Built from the current name on each call; for an attribute named birth this gives
	 * tgw_dateyear_birth, tgw_datemonth_birth and tgw_datedate_birth.
	 */
	public String[] getExtraAttrNames(){
		String attrName = this.getName();
		return new String[]{PROP_PREFIX_DATEYEAR + attrName,
				PROP_PREFIX_DATEMONTH + attrName,
				PROP_PREFIX_DATEDATE + attrName};
	}
	private UnaryProcedure<PojoClassGenerator> extraPojoProcedure = 
		new UnaryProcedure<PojoClassGenerator>(){
			public void run(PojoClassGenerator generator) {
				for(String name : DateAttribute.this.getExtraAttrNames()){
					generator.addProperty(name,
							"java.lang.Integer");
				}
			}
	};
}
