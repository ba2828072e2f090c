/*
 * Declares the built-in Long id attribute, named "id" and shown as "ID", with its own id mapping
 * handler. When the id.random flag is set, creation assigns a value from nextLong; otherwise the
 * value is left unchanged here.
 */
package org.seasar.tuigwaa.model.core.attr;

import java.util.Date;
import java.util.Random;

import org.seasar.tuigwaa.common.functor.UnaryProcedure;
import org.seasar.tuigwaa.database.hibernate.IdHbmDocumentHandler;
import org.seasar.tuigwaa.model.core.impl.TgwAbstractAttributeImpl;
import org.seasar.tuigwaa.model.event.TgwEntityEvent;

public class IdAttribute extends TgwAbstractAttributeImpl {
	/**
	 * The generator is seeded from the current time when the attribute is constructed.
	 */
	private Random random = new Random(new Date().getTime());
	private final static Class DEFAULT_CLASS = Long.class;
	private final static String DEFAULT_NAME = "id";
	private final static String DEFAULT_DISPLAY_NAME = "ID";
	private final static String RANDOM = "id.random";

	public IdAttribute(){
		super();
		super.setBuiltin(true);
		super.setJavaClass(DEFAULT_CLASS);
		super.setName(DEFAULT_NAME);
		super.setDisplayName(DEFAULT_DISPLAY_NAME);

		super.setProcedure(new IdHbmDocumentHandler(this));

		this.setProcedure(TgwEntityEvent.creation,new UnaryProcedure<Object>(){
			public void run(Object data){
				if(isRandom()){
					setValue(data,getNextId(nextLong()));
				}
			}
		});
	}
	public String[] getCompositeId(){
		// Composite key names are kept as an array under "compositeIds".
		return (String[])this.get("compositeIds");
	}
	public void setCompositeId(String[] keys){
		this.set("compositeIds",keys);
	}

	public boolean isRandom(){
		return this.getBoolean(RANDOM);
	}
	public void setRandom(boolean b){
		this.set(RANDOM,b);
	}

	/**
	 * Zero maps to 1 and a negative draw is negated, so -42 becomes 42.
	 */
	protected long nextLong(){
		long l = random.nextLong();
		if(l == 0){
			return 1;
		}
		if(l < 0){
			return -l;
		}
		return l;
	}

	protected long getNextId(long l){
		Object entity = null;
		if(entity != null){
			return getNextId(nextLong());
		}else{
			return l;
		}
	}
}
