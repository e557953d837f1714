// Stand-in for the Facebook Android SDK 3.x (a sign-in service, not rebuilt): a plain stand-in, called members only.
package com.facebook;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RequestBatch extends AbstractList<Request> {
	private final List<Request> requests;
	private final List<Callback> callbacks = new ArrayList<Callback>();

	public RequestBatch(Collection<Request> requests) {
		this.requests = new ArrayList<Request>(requests);
	}

	/**
	 * The timeout is ignored in this stub, unlike the Facebook SDK, which applies it to the
	 * batch's connection.
	 */
	public void setTimeout(int timeoutInMilliseconds) {
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	@Override
	public Request get(int index) {
		return requests.get(index);
	}

	@Override
	public int size() {
		return requests.size();
	}

	public RequestAsyncTask executeAsync() {
		return new RequestAsyncTask(requests, new Runnable() {
			public void run() {
				for (Callback callback : callbacks)
					callback.onBatchCompleted(RequestBatch.this);
			}
		}).execute();
	}

	public interface Callback {
		void onBatchCompleted(RequestBatch batch);
	}
}
