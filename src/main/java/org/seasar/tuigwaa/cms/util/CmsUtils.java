/*
 * Gives CMS code preset query parameters, comparators for ordering resources, and access to a
 * CmsRequest bound to the current servlet request. getCmsRequest keeps a single CmsRequest per
 * request under the "cmsRequest_" attribute, creating and storing it on first use.
 * createNewCmsRequest returns a detached instance that stays unbound until a caller stores it.
 */
package org.seasar.tuigwaa.cms.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.seasar.tuigwaa.cms.core.CmsRequest;
import org.seasar.tuigwaa.cms.core.CmsResponse;
import org.seasar.tuigwaa.cms.core.PageQueryParams;
import org.seasar.tuigwaa.cms.core.Resource;
import org.seasar.tuigwaa.common.functor.BinaryFunction;
import org.seasar.tuigwaa.core.util.TgwContext;

public class CmsUtils {

	/**
	 * Each constant builds one PageQueryParams once, ordered by uri, and getParams hands out that
	 * shared instance. A caller that changes it changes the constant for every later user.
	 */
	public enum Query {
		page(PageQueryParams.Target.page, false),
		folder(PageQueryParams.Target.folder, false),
		all(PageQueryParams.Target.all, false),
		pageRecursive(PageQueryParams.Target.page, true),
		folderRecursiv(PageQueryParams.Target.folder, true),
		allRecursive(PageQueryParams.Target.all, true);

		private PageQueryParams params = new PageQueryParams();

		private Query(PageQueryParams.Target target, boolean recursive) {
			params.setTarget(target);
			params.setRecursive(recursive);
			params.setOrderbyType(PageQueryParams.Property.uri);
		}

		public PageQueryParams getParams() {
			return params;
		}
	}

	/**
	 * Folders come before files, and anything else is ordered by path. For example, a folder "/b"
	 * against a file "/a" gives -1, so the folder sorts first.
	 */
	public static final Comparator<Resource> COMPARATOR_FILEFOLDER = new Comparator<Resource>() {

		// TODO フォルダを上に表示するよう設定されていない場合は、URLでソートすべき。
		@Override
		public int compare(Resource resource1, Resource resource2) {
			if(resource1.isFolder() && resource2.isFile()) {
				return -1;
			} else if(resource2.isFolder() && resource1.isFile()) {
				return 1;
			} else {
				return resource1.getPath().compareTo(resource2.getPath());
			}
		}
	};

	/**
	 * versionでソートする用のコンパレータ。
	 * versionを検索条件に追加しないことで取得ページのversionが
	 * 最大ページ以外の場合は、最新version未公開が発生するため
	 * 最大versionに絞ってからソートすることを前提とする。
	 */
	private final static Comparator<Resource> VERSION_COMPARATOR =
		new Comparator<Resource>() {
			@Override
			public boolean equals(Object obj) {
				return super.equals(obj);
			}

			/**
			 * pathが同じもの前提
			 */
			@Override
			public int compare(Resource o1, Resource o2) {
				// Only the second dot-separated part of the version is compared. "1.3" against
				// "1.10" gives 3 - 10 = -7, so "1.3" sorts first. A version with no dot or a
				// non-numeric part throws.
				int minor1 = Integer.parseInt(o1.getVersion().split("\\.")[1]);
				int minor2 = Integer.parseInt(o2.getVersion().split("\\.")[1]);
				return minor1 - minor2;
			}
	};

	public static void sortByVersion(List<Resource> list) {
		Collections.sort(list, VERSION_COMPARATOR);
	}

	/**
	 * pathの降順でソートする用のコンパレータ。
	 */
	private final static Comparator<Resource> PATH_COMPARATOR =
		new Comparator<Resource>() {
			@Override
			public boolean equals(Object obj) {
				return super.equals(obj);
			}

			@Override
			public int compare(Resource o1, Resource o2) {
				// Negating the path comparison gives descending order, so "/b" sorts before "/a".
				return - o1.getPath().compareTo(o2.getPath());
			}
	};

	public static void sortByPath(List<Resource> list) {
		Collections.sort(list, PATH_COMPARATOR);
	}


	/**
	 * Stores the content as the resource's summary and returns that same resource instance.
	 */
	public static BinaryFunction<Resource, Resource, String> SummaryRetriever
	= new BinaryFunction<Resource, Resource, String>() {
		@Override
		public Resource evaluate(Resource resource, String content) {
			resource.setSummary(content);
			return resource;
		}
	};

	/**
	 * CMS用Requestパラメータの値を設定します。
	 *
	 * @param key パラメータのキー
	 * @param value パラメータの値
	 */
	public static final void setCmsParameter(String key, String value) {
		getCmsRequest().setParameter(key, value);
	}

	/**
	 * CMS用Request属性の値を設定します。
	 * 設定した値は、テンプレート内で利用可能です。
	 *
	 * @param key CMS用Request属性のキー
	 * @param value 設定する属性値
	 */
	public static final void setCmsAttribute(String key, Object value) {
		getCmsRequest().setAttributes(key, value);
	}

	/**
	 * CmsRequestオブジェクトを取得します。
	 *
	 * @return CmsRequest
	 */
	public static final CmsRequest getCmsRequest() {
		CmsRequest req = (CmsRequest)
			TgwContext.getRequest().getAttribute("cmsRequest_");
		// The first call within a request creates the CmsRequest and stores it in the request
		// attribute, so later calls reuse it.
		if(req == null) {
			req = createCmsRequest();
		}
		// Refreshed on every call, so even a reused CmsRequest carries the current page name.
		req.setMainPagePath(TgwContext.getPageName());
		return req;
	}

	/**
	 * CmsResponseオブジェクトを取得します。
	 * @return CmsResponse
	 */
	public static final CmsResponse getCmsResponse() {
		// Returns a new, unshared response on each call.
		return new CmsResponse();
	}

	/**
	 * 新しいCmsRequestを生成します。
	 * このCmsRequestオブジェクトは、リクエストオブジェクトから独立しているため、
	 * 検索するコンテンツの状態を変更する場合は、
	 * このメソッドからCmsRequestを取得し、
	 * 状態変更後のCmsRequestをCms用のリクエスト属性に設定します。
	 *
	 * @return CmsRequest
	 */
	public static final CmsRequest createNewCmsRequest() {
		return new CmsRequest(TgwContext.getRequest());
	}

	/**
	 * CmsRequestを生成し、リクエスト属性にセットします。
	 * @return 生成したCmsRequest
	 */
	private static final CmsRequest createCmsRequest() {
		CmsRequest req = createNewCmsRequest();
		// Binding it under the key that getCmsRequest reads lets later calls in the same request
		// find this instance.
		TgwContext.getRequest().setAttribute("cmsRequest_", req);
		return req;
	}
}
