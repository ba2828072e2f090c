/*
 * Stores an uploaded file's bytes outside the owning record, in a domain-wide entity tgw_file that
 * has string columns entityname, attrname and entityid plus a bytedata blob. Rows are matched on
 * the owner's entity name, this attribute's name and the owner's id as a string. Lifecycle
 * procedures drive storage: after creation a row is saved, on update the row is rewritten or
 * removed according to the per-thread flag, and after deletion it is removed. Callers must set the
 * current bytes and flag on the same thread before the event fires.
 */
package org.seasar.tuigwaa.model.core.attr;

import java.io.BufferedInputStream;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.hibernate.lob.BlobImpl;
import org.seasar.tuigwaa.common.extension.P;
import org.seasar.tuigwaa.common.functor.UnaryProcedure;
import org.seasar.tuigwaa.database.dataset.DataTable;
import org.seasar.tuigwaa.database.function.AbstractCriteriaFunction;
import org.seasar.tuigwaa.database.function.TgwCriteria;
import org.seasar.tuigwaa.database.hibernate.GenericHbmDocumentHandler;
import org.seasar.tuigwaa.model.core.TgwDomain;
import org.seasar.tuigwaa.model.core.TgwEntity;
import org.seasar.tuigwaa.model.core.impl.TgwAbstractAttributeImpl;
import org.seasar.tuigwaa.model.core.impl.TgwEntityImpl;
import org.seasar.tuigwaa.model.event.TgwEntityEvent;

public class FileAttribute extends TgwAbstractAttributeImpl{
	/** One lock for every file attribute, since the file entity is shared by the whole domain. */
	private static final Object lock = new Object();
	enum AttrName{
		entityname,attrname,entityid
	}
	public enum UpdateType{
		noupate,update,delete
	}
	private static final String FILE_ATTR_PREFIX = "tgw_fileattr_";
	private static final String FILE_ENTITY_NAME = "tgw_file";
	/**
	 * ThreadLocal keeps one request's upload and flag apart from another's; the values stay on the
	 * thread until overwritten.
	 */
	private ThreadLocal<UpdateType> currentFlag = new ThreadLocal<UpdateType>();
	private ThreadLocal<byte[]> currentBytes = new ThreadLocal<byte[]>();

	public void setCurrentBytes(byte[] bytes){
		this.currentBytes.set(bytes);
	}
	public void setCurrentFlag(UpdateType flag){
		this.currentFlag.set(flag);
	}
	public FileAttribute(){
		this.setConstant("converter"
				,"formFile2BytesConverter");
		this.setJavaClass(String.class);
		this.setProcedure(new GenericHbmDocumentHandler(this));
		this.setProcedure(TgwEntityEvent.afterCreation,new UnaryProcedure<Object>(){
			public void run(Object data){
				Long id = (Long)P.get(data, "id");
				saveFile(id);
			}
		});
		this.setProcedure(TgwEntityEvent.update,new UnaryProcedure<Object>(){
			public void run(Object data){
				Long id = (Long)P.get(data, "id");
				// The noupate flag matches neither case, so the stored file is left as it is.
				switch(FileAttribute.this.currentFlag.get()){
					case update:
						updateFile(id);
						break;
					case delete:
						deleteFile(id);
						break;
				}
			}
		});

		this.setProcedure(TgwEntityEvent.afterDelete,new UnaryProcedure<Object>(){
			public void run(Object data){
				Long id = (Long)P.get(data, "id");
				deleteFile(id);
			}
		});
	}
	/**
	 * Creating or altering the owning entity makes sure the shared file entity exists before any
	 * file is saved.
	 */
	public void onCreateEntity(){
		this.getFileEntity();
	}
	public void onAlterEntity(){
		this.getFileEntity();
	}
	public String getFileAttrName(){
		return FILE_ATTR_PREFIX + this.getName();
	}
	public TgwEntity getFileEntity(){
		TgwDomain domain = (TgwDomain)this.getEntity().getDomain();
		TgwEntity entity = null;
		// The lookup and creation happen under one lock, so concurrent calls on any file attribute
		// cannot both create the file entity.
		synchronized(this.lock){
			entity = domain.getEntity(this.FILE_ENTITY_NAME);
			if(entity == null){
				entity = createFileEntity();
				domain.getModelService().createEntity(entity);
			}
		}
		return entity;
	}
	public static final String FLAG_DELETE = "delete";
	public static final String FLAG_UPDATE = "update";
	public static final String FLAG_NOUPDATE = "noupdate";
	/**
	 * Inserts one underscore after the first dot: "form.photo" becomes "form._photo" and "photo"
	 * becomes "_photo".
	 */
	public static final String toFlag(String elemName){
		int index = elemName.indexOf(".");
		if(index >= 0){
		return elemName.substring(0,index + 1)
			+ "_" + elemName.substring(index +1,elemName.length());
		}else{
			return "_" + elemName;
		}
	}
	/**
	 * Same as toFlag with two underscores: "form.photo" becomes "form.__photo".
	 */
	public static final String toUpdateFile(String elemName){
		int index = elemName.indexOf(".");
		if(index >= 0){
		return elemName.substring(0,index + 1)
			+ "__" + elemName.substring(index +1,elemName.length());
		}else{
			return "__" + elemName;
		}
	}
	public class FileDataCriteria extends AbstractCriteriaFunction{
		private String entityName;
		private String attrName;
		private String entityId;
		/**
		 * Entity and attribute names are captured here, so a later rename does not change an
		 * existing criteria object.
		 */
		public FileDataCriteria(String entityId){
			this.entityName = FileAttribute.this.getEntity().getName();
			this.attrName = getName();
			this.entityId = entityId;
		}
		public TgwCriteria evaluate(TgwCriteria criteria){
			return this.evaluate(criteria,null);
		}
		
		/**
		 * The second argument is ignored; the three equality conditions pick out one owner's file.
		 */
		public TgwCriteria evaluate(TgwCriteria criteria,Object o){
			criteria.addEq(AttrName.entityname.name(), this.entityName);
			criteria.addEq(AttrName.attrname.name(), this.attrName);
			criteria.addEq(AttrName.entityid.name(), this.entityId);
			return criteria;
		}
	}
	public FileAttribute.FileDataCriteria getFileDataCriteria(Long id){
		return new FileDataCriteria(String.valueOf(id));
	}
	/**
	 * Only the first matching row is read; null is returned when there is no row or when reading
	 * fails.
	 */
	public byte[] getBytes(Long id){
		DataTable dataTable = this.getFileEntity().getDao().list(this.getFileDataCriteria(id));
		if(dataTable.hasNext()){
			Object dataObject = dataTable.nextRow().getDataObject();
			Blob blob = (Blob)P.get(dataObject,"bytedata");
			BufferedInputStream bis = null;
			try{
		      bis = 
		              new BufferedInputStream(blob.getBinaryStream());
		      List<Byte> bytes = new ArrayList<Byte>();
		      // Read to the end of the stream: available() may be 0 before it.
		      int b;
		      while ((b = bis.read()) != -1) {
		        bytes.add((byte)b);
		      }
		      // The list of boxed bytes is copied into a primitive array of exactly the length
		      // read.
		      byte[] ret = new byte[bytes.size()];
		      Iterator<Byte> itr = bytes.iterator();
		      for(int i = 0;itr.hasNext();i++){
		    	  ret[i] = itr.next();
		      }
		      return ret;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}finally{
				IOUtils.closeQuietly(bis);
			}
		}
		return null;
	}
	private TgwEntity createFileEntity(){
		// The file entity is created in the owning entity's domain, with one string attribute per
		// AttrName constant followed by the blob attribute.
		TgwEntity entity = new TgwEntityImpl(this.getEntity().getDomainName(),FILE_ENTITY_NAME);
		entity.setDisplayName(FILE_ENTITY_NAME);
		for(AttrName attrName : AttrName.values()){
			StringAttribute sattr = new StringAttribute();
			sattr.setName(attrName.name());
			entity.addAttribute(sattr);
		}
		entity.addAttribute(new ByteArrayAttribute());
		return entity;
	}
	
	private void saveFile(Long id){
		TgwEntity entity = this.getFileEntity();
		Object newObj = entity.newInstance();
		this.setData(id, newObj);
		entity.getDao().save(newObj);
	}
	private Object loadFile(Long id){
		DataTable dataTable = this.getFileEntity().getDao().list(this.getFileDataCriteria(id));
		if(dataTable.hasNext()){
			return dataTable.nextRow().getDataObject();
		}
		return null;
	}
	/**
	 * If no row exists for the owner, an update stores nothing.
	 */
	private void updateFile(Long id){
		Object fileObj = this.loadFile(id);
		if(fileObj != null){
			this.setData(id, fileObj);
			this.getFileEntity().getDao().update(fileObj);
		}
	}
	private void deleteFile(Long id){
		Object fileObj = this.loadFile(id);
		if(fileObj != null){
			// The delete uses the file row's own id, not the owner's id.
			this.getFileEntity().getDao().delete((Long)P.get(fileObj,"id"));
		}
	}
	private void setData(Long id,Object newObj){
		P.set(newObj,AttrName.entityname.name(),this.getEntity().getName());
		P.set(newObj,AttrName.attrname.name(),this.getName());
		P.set(newObj,AttrName.entityid.name(),String.valueOf(id));
		byte[] current = this.currentBytes.get();
		// The current thread's bytes are wrapped in a Hibernate BlobImpl for the bytedata column.
		P.set(newObj,ByteArrayAttribute.ATTR_NAME,new BlobImpl(current));
	}
	
}
