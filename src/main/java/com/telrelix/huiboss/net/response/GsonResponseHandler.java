/*
 * Response callback that records, when constructed, the type argument its direct subclass supplies
 * for T, and exposes it through getType; progress reports are ignored unless overridden.
 */
package com.telrelix.huiboss.net.response;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class GsonResponseHandler<T> implements IResponseHandler {

	Type mType;

	public GsonResponseHandler() {
		Type superclass = getClass().getGenericSuperclass();
		// An unparameterized subclass yields a plain Class here and is rejected, so every subclass
		// must name T.
		if (superclass instanceof Class) {
			throw new RuntimeException("Missing type parameter.");
		}
		ParameterizedType parameterized = (ParameterizedType) superclass;
		mType = $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
	}

	public final Type getType() {
		return mType;
	}

	public abstract void onSuccess(int statusCode, T data);

	@Override
	public void onProgress(long bytesRead, long totalSize) {
	}
}
