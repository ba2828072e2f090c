/*
 * Defines a built-in reference attribute that fills in the current request's user object. The
 * creation procedure always sets it; the update procedure sets it only when the attribute is bound
 * to update. bindCreation and bindUpdate store the event as context and name an unnamed attribute
 * after it, such as "creationUser" or "updateUser".
 */
package org.seasar.tuigwaa.model.core.attr;

import org.seasar.tuigwaa.common.functor.UnaryProcedure;
import org.seasar.tuigwaa.core.util.TgwRequestUtils;
import org.seasar.tuigwaa.database.hibernate.ManyToOneHbmDocumentHandler;
import org.seasar.tuigwaa.model.core.TgwReferenceAttribute;
import org.seasar.tuigwaa.model.core.impl.TgwAbstractReferenceAttributeImpl;
import org.seasar.tuigwaa.model.emf.EReferenceConverter;
import org.seasar.tuigwaa.model.event.TgwEntityEvent;
import org.seasar.tuigwaa.security.auth.TgwUser;

public class ForeignKeySecurityAttribute extends TgwAbstractReferenceAttributeImpl {
	public ForeignKeySecurityAttribute() {
		this.setBuiltin(true);
		this.setProcedure(new ManyToOneHbmDocumentHandler(this));
		this.setFunction(new EReferenceConverter(this));
		this.setProcedure(TgwEntityEvent.creation, new UnaryProcedure<Object>() {
			public void run(Object data) {
				setUser(data);
			}
		});
		this.setProcedure(TgwEntityEvent.update, new UnaryProcedure<Object>() {
			public void run(Object data) {
				// Without this check an attribute bound to creation would be overwritten on every
				// update.
				if(TgwEntityEvent.update.equals(getContext())){
					setUser(data);
				}
			}
		});
	}
	public ForeignKeySecurityAttribute bindCreation(){
		this.setContext(TgwEntityEvent.creation);
		return this;
	}
	public ForeignKeySecurityAttribute bindUpdate(){
		this.setContext(TgwEntityEvent.update);
		return this;
	}
	public void setContext(TgwEntityEvent evt){
		// The event is stored keyed by its class, which is how getContext reads it back.
		this.set(evt);
		if(this.getName() == null){
			this.setName(evt.name() + "User");
			this.setDisplayName(evt.name() + "User");
		}
	}
	public TgwEntityEvent getContext(){
		return (TgwEntityEvent)this.get(TgwEntityEvent.class);
	}
	private void setUser(Object data){
		TgwUser user = TgwRequestUtils.getCurrent().getUser();
		// With no user or no user object, the existing value is kept.
		if(user != null && user.getUserObject() != null){
			setValue(data,user.getUserObject());
		}
	}
	/**
	 * 逆参照のManyToOneがあるかを返す
	 */
	public TgwReferenceAttribute getCrossReferenceAttribute() {
		return null;
	}


}
