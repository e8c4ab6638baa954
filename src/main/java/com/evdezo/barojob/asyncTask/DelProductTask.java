/*
 * Deletes either one product or a caller-supplied id string on the server and reports the outcome
 * on the UI thread. onPreExecute opens the progress dialog. doInBackground posts the id with the
 * stored cookie and parses the first entry of the response's "list" array into a RequestResult.
 * onPostExecute gives that result to a listener, or shows a toast and on success closes the
 * calling Activity.
 */
package com.evdezo.barojob.asyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Product;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 상품삭제
 */
public class DelProductTask extends AsyncTask<Void, Void, RequestResult> {

	private Context context;
	private CustomProgressDialog progressDialog;
	private Product product;

	/**
	 * Defaults to an empty string, so it is never null even when a constructor does not set it. It
	 * is read only when product is null.
	 */
	private String checkIds = "";
	/**
	 * When null, context must be an Activity, because onPostExecute casts it to set the result and
	 * finish.
	 */
	private IDelCompleteListener iDelCompleteListener;

	public DelProductTask(Context context, Product product) {
		this.context = context;
		this.product = product;
	}

	public DelProductTask(Context context, Product product, IDelCompleteListener iDelCompleteListener) {
		this.context = context;
		this.product = product;
		this.iDelCompleteListener = iDelCompleteListener;
	}
	
	public DelProductTask(Context context, String checkIds) {
		this.context = context;
		this.checkIds = checkIds;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... param) {
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url, "/mobile/product/del.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// The product takes precedence when set. For example, a product with id 5 sends id=5,
			// while the checkIds constructor sends its string unchanged.
			if(product == null) {
				pairs.add(new BasicNameValuePair("id", checkIds));
			} else {
				pairs.add(new BasicNameValuePair("id", String.valueOf(product.getId())));
			}

			if(product == null) {
				LogUtil.d("aa", "상품 삭제 url=" + url + "?id=" + checkIds);
			} else {
				LogUtil.d("aa", "상품 삭제 url=" + url + "?id=" + product.getId());
			}

			httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			// The cookie header, the UTF-8 form body and both timeouts are all set before this
			// call; a timeout or I/O error jumps to the catch and yields null.
			HttpResponse res = client.execute(httpPost);

			HttpEntity entity = res.getEntity();
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "상품 삭제 결과=" + result);
				if (null != result && !result.equals("")) {
					JSONObject root = new JSONObject(result);
					JSONArray array = root.getJSONArray("list");
					RequestResult requestResult = new RequestResult();
					Gson gson = new Gson();
					// A response whose "list" has two objects yields only the first one. An empty
					// list falls through to the null return.
					if (array.length() > 0) {
						requestResult = gson.fromJson(array.get(0).toString(), RequestResult.class);
						return requestResult;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		if(result != null) {
			if(iDelCompleteListener == null) {
				// Status "0" means success. setResult precedes finish so the calling screen sees
				// RESULT_OK, and the toast still uses the finishing Activity as its context.
				if("0".equals(result.get_STATUS())) {
					((Activity) context).setResult(Activity.RESULT_OK);
					((Activity) context).finish();
					ToastUtil.show(context, context.getString(R.string.del_success_msg));
				} else {
					ToastUtil.show(context, context.getString(R.string.del_fail_msg));
				}
			} else {
				iDelCompleteListener.onDelProduct(result);
			}
		}

		// The dialog is dismissed on every outcome, including a null result, which shows no
		// message at all.
		if(progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch(Exception e) {
			}
		}
	}

	/**
	 * A listener receives only non-null results and replaces the built-in toast and finish
	 * handling.
	 */
	public interface IDelCompleteListener {
		void onDelProduct(RequestResult result);
	}
}
