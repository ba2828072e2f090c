/*
 * Defines a many-to-one reference attribute that converts ids to objects, maps as many-to-one and
 * converts to an Ecore reference. Deleting a record also removes it from the parent's inverse
 * collection, if the referenced entity has one. The table and data views show the referenced
 * object's title instead of the object itself.
 */
package org.seasar.tuigwaa.model.core.attr;

import java.util.Iterator;
import java.util.Set;

import org.seasar.tuigwaa.common.extension.P;
import org.seasar.tuigwaa.common.functor.UnaryFunction;
import org.seasar.tuigwaa.common.functor.UnaryProcedure;
import org.seasar.tuigwaa.database.dataset.DataTableView;
import org.seasar.tuigwaa.database.hibernate.ManyToOneHbmDocumentHandler;
import org.seasar.tuigwaa.model.core.TgwReferenceAttribute;
import org.seasar.tuigwaa.model.core.impl.TgwAbstractReferenceAttributeImpl;
import org.seasar.tuigwaa.model.emf.EReferenceConverter;
import org.seasar.tuigwaa.model.event.TgwEntityEvent;

public class ForeignKeyAttribute extends TgwAbstractReferenceAttributeImpl {
	public ForeignKeyAttribute() {
		this.setConstant("converter", "id2ObjConverter");
		this.setProcedure(new ManyToOneHbmDocumentHandler(this));
		this.setFunction(new EReferenceConverter(this));
		this.setProcedure(TgwEntityEvent.delete, new UnaryProcedure<Object>() {
			public void run(Object data) {
				// The inverse field is the first list attribute on the referenced entity that
				// points back to this entity; with none, deletion leaves the parent alone.
				ListAttribute listAttr = getInverseField();
				if(listAttr != null){
					Object parentObj = getValue(data);
					// The parent holds its children in a Set under the list attribute's name; a
					// null set is skipped.
					Set set = (Set) P.get(parentObj, listAttr.getName());
					if (set != null) {
						set.remove(data);
					}
				}
			}
		});
		this.setFunction(DataTableView.Scope.tableView,viewFunction);
		this.setFunction(DataTableView.Scope.dataView,viewFunction);
	}
	private UnaryFunction<String,Object> viewFunction = new UnaryFunction<String,Object>(){
		public String evaluate(Object data){
			Object refObj = ForeignKeyAttribute.this.getValue(data);
			// An empty reference shows as null; otherwise the referenced entity supplies the
			// title.
			if(refObj == null){
				return null;
			}
			return getRefEntity().toTitle(refObj);
		}
	};

	/**
	 * 逆参照のManyToOneがあるかを返す
	 */
	public TgwReferenceAttribute getCrossReferenceAttribute() {
		// Scans the referenced entity's reference attributes and returns the first that refers
		// back to this attribute's entity, or null.
		Iterator<TgwReferenceAttribute> iterator = this.getRefEntity().find(
				TgwReferenceAttribute.class).iterator();
		while (iterator.hasNext()) {
			TgwReferenceAttribute fk = iterator.next();
			if (this.getEntity().equals(fk.getRefEntity())) {
				return fk;
			}
		}
		return null;
	}

	public ListAttribute getInverseField() {
		Iterator<ListAttribute> iterator = this.getRefEntity().find(ListAttribute.class).iterator();
		while (iterator.hasNext()) {
			ListAttribute fk = iterator.next();
			if (this.getEntity().equals(fk.getRefEntity())) {
				return fk;
			}
		}
		return null;
	}

}
