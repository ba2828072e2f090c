/*
 * Declares a Float attribute, registering a Hibernate mapping handler and an Ecore EFloat
 * converter in the constructor; each instance also gets a logger named after its runtime class.
 */
package org.seasar.tuigwaa.model.core.attr;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.seasar.tuigwaa.database.hibernate.GenericHbmDocumentHandler;
import org.seasar.tuigwaa.model.core.impl.TgwAbstractAttributeImpl;
import org.seasar.tuigwaa.model.emf.EStructuralFeatureConverter;

public class FloatAttribute extends TgwAbstractAttributeImpl {
	Log log = LogFactory.getLog(this.getClass());
	public FloatAttribute(){
		this.setJavaClass(Float.class);
		this.setProcedure(new GenericHbmDocumentHandler(this));
		this.setFunction(
				new EStructuralFeatureConverter(this
			,EcorePackage.eINSTANCE.getEFloat()));
	}

}
