/*
 * Passes the "rootpath" and "workpath" parameters through ResourceUtils.getPath before the Slide
 * transactional file content store reads them.
 */
package org.seasar.tuigwaa.cms.store;

import java.util.Hashtable;

import org.apache.slide.common.ServiceParameterErrorException;
import org.apache.slide.common.ServiceParameterMissingException;
import org.apache.slide.store.txfile.TxFileContentStore;
import com.beldatra.util.ResourceUtils;

public class TgwTxFileContentStore extends TxFileContentStore {

  @Override
  public void setParameters(Hashtable parameters)
      throws ServiceParameterErrorException,
        ServiceParameterMissingException {
    // パス指定を絶対パスに変換する
    String storeDir = (String)parameters.get("rootpath");
    String workDir = (String)parameters.get("workpath");

    // The caller's table is changed in place, so it holds the converted values after this call.
    parameters.put("rootpath", ResourceUtils.getPath(storeDir));
    parameters.put("workpath", ResourceUtils.getPath(workDir));

    super.setParameters(parameters);
  }

}
