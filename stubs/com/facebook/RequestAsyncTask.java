// Stand-in for the Facebook Android SDK 3.x (a sign-in service, not rebuilt): a plain stand-in, called members only.
// Asks GraphService off the main thread, then calls each request's callback on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class RequestAsyncTask {
	private final List<Request> requests;
	private final Runnable done;

	public RequestAsyncTask(Request... requests) {
		this(Arrays.asList(requests), null);
	}

	RequestAsyncTask(Collection<Request> requests, Runnable done) {
		this.requests = new ArrayList<Request>(requests);
		this.done = done;
	}

	public RequestAsyncTask execute() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final List<Response> responses = new ArrayList<Response>();
				for (Request request : requests)
					responses.add(GraphService.answer(request));
				main.post(new Runnable() {
					public void run() {
						for (Response response : responses)
							if (response.getRequest().getCallback() != null)
								response.getRequest().getCallback().onCompleted(response);
						if (done != null)
							done.run();
					}
				});
			}
		}).start();
		return this;
	}
}
