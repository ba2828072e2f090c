/*
 * Maps a binary column as java.sql.Blob under the fixed name "bytedata", adding length="40000" to
 * its generated mapping element.
 */
package org.seasar.tuigwaa.model.core.attr;

import java.sql.Blob;

import org.dom4j.Element;
import org.seasar.tuigwaa.common.functor.UnaryProcedure;
import org.seasar.tuigwaa.database.hibernate.GenericHbmDocumentHandler;
import org.seasar.tuigwaa.model.core.impl.TgwAbstractAttributeImpl;

public class ByteArrayAttribute extends TgwAbstractAttributeImpl {
	/**
	 * FileAttribute stores the file bytes under this property name.
	 */
	public static final String ATTR_NAME = "bytedata";
	public ByteArrayAttribute(){
		this.setJavaClass(Blob.class);
		this.setProcedure(new GenericHbmDocumentHandler(this
				,new UnaryProcedure<Element>(){
				public void run(Element elem){
					elem.addAttribute("length","40000");
				}
		}));
		this.setName(ATTR_NAME);
	}
}
