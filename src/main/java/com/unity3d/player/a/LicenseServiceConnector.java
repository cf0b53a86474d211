/*
 * Sends license-check requests to a bound licensing service and passes each signed answer,
 * together with the decoded RSA public key, to its request. checkAccess either answers at once
 * from the policy, or builds a g request, binds the service if needed and queues the request. The
 * queue is drained by processQueue, either from onServiceConnected or directly when the service is
 * already bound. Each sent request moves into pendingRequests and gets a ResponseCallback, whose
 * answer or 10-second timeout is handled on a private handler thread. When the last pending
 * request ends the service is unbound, and the connector's lock guards the queue, the pending set
 * and the service reference.
 */
package com.unity3d.player.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public final class LicenseServiceConnector implements ServiceConnection
{
	/**
	 * Binder-side callback for one request: the constructor schedules the timeout on the handler,
	 * and a() reposts the service's answer onto the same handler thread, so an answer and its
	 * timeout never run at the same time.
	 */
	final class ResponseCallback extends c.a {
		final g request;
		Runnable timeoutTask;
		
		public ResponseCallback(final g request){
			super();
			this.request = request;
			final ResponseCallback callback = this;
			
			// Fails the request if the service does not answer within 10 seconds
			final Runnable task= new Runnable()
			{
				public final void run()
				{
					// On timeout the failure is recorded through the policy, then the request is
					// dropped, which unbinds the service if nothing else is pending.
					LicenseServiceConnector.this.onRequestFailed(callback.request); 
					LicenseServiceConnector.this.removeRequest(request);
				}
			};
			this.timeoutTask = task;
			// Scheduled at construction, that is just before processQueue sends the request;
			// ResponseRunnable cancels it when an answer arrives first.
			handler.postDelayed(this.timeoutTask, 10000L);
		}
		
		public final void a(final int responseCode, final String signedData, final String signature){
			// Called on a binder thread; posting moves all handling onto the handler thread.
			handler.post(new ResponseRunnable(this, responseCode, signedData, signature));
		}
	}
	
	final class ResponseRunnable implements Runnable {
		final ResponseCallback callback;
		final int responseCode;
		final String signedData;
		final String signature;
		
		public ResponseRunnable(final ResponseCallback callback, final int responseCode, final String signedData, final String signature){
			super();
			this.callback = callback;
			this.responseCode = responseCode;
			this.signedData = signedData;
			this.signature = signature;
		}
		
		// While the request is pending: stops its timeout, verifies the answer, tells the callback and ends the request
		public final void run(){
			synchronized (LicenseServiceConnector.this) {
				// If the timeout already ran, the request is gone from the set and this late
				// answer is dropped without touching the policy or callback again.
				if (pendingRequests.contains(callback.request)) {
					// Cancelled before handling so the same request is not also failed by its
					// timeout.
					handler.removeCallbacks(callback.timeoutTask);
					callback.request.a(publicKey, responseCode, signedData, signature);
					removeRequest(callback.request);
				}
			}
		}
	}
	
	/**
	 * Negated in place by the static initializer; afterwards its first 30 bytes also form the
	 * start of serviceAction.
	 */
	protected static byte[] obfuscatedKey = {
		-99, -111, -109, -46, -97, -110, -100, -114, -111, -105, 
		-100, -46, -118, -101, -110, -100, -105, -110, -103, -46, 
		-108, -105, -99, -101, -110, -115, -105, -110, -103, -46,
		-73, -76, -105, -99, -101, -110, -115, -101, -82, -101,
		-115, -117, -108, -116, -76, -105, -115, -116, -101, -110,
		-101, -114
	};
	
	private static final SecureRandom random = new SecureRandom();
	/**
	 * Filled once in the static initializer and turned into the Intent action string in
	 * checkAccess.
	 */
	protected static byte[] serviceAction;
	/**
	 * Decoded once in the constructor and passed to every request's answer handling.
	 */
	PublicKey publicKey;
	private final String packageName;
	private final i policy;
	private final Context context;
	private final String versionCode;
	/**
	 * Runs on a thread named after the package; answers and timeouts all execute here, and destroy
	 * quits its looper.
	 */
	private Handler handler;
	
	/**
	 * Requests already sent and awaiting an answer or a timeout; when it becomes empty the service
	 * is unbound.
	 */
	final Set pendingRequests = new HashSet();
	/**
	 * Requests waiting for a bound service, drained in order by processQueue.
	 */
	private final Queue queue = new LinkedList();
	/**
	 * Null while unbound; set in onServiceConnected and cleared by unbind and
	 * onServiceDisconnected.
	 */
	private d service;
	
	public LicenseServiceConnector(final Context context, final i policy, final String publicKey){
		super();
		this.context = context;
		this.policy = policy;
		this.publicKey = decodePublicKey(publicKey);
		this.packageName = this.context.getPackageName();
		this.versionCode = getVersionCode(context, this.packageName);
		final HandlerThread handlerThread = new HandlerThread(this.packageName);
		handlerThread.start();
		this.handler = new Handler(handlerThread.getLooper());
	}
	
	/**
	 * Returns the package's versionCode as decimal text, or an empty string when the package
	 * manager cannot find the package.
	 */
	private static String getVersionCode(final Context context, final String packageName){
		String versionCode = "";
		try{
			versionCode = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);;
		}catch(final PackageManager.NameNotFoundException e){
			
		}
		return versionCode;
	}
	
	private static PublicKey decodePublicKey(final String encodedPublicKey){
		try {
			byte[] decode;
			decode = com.unity3d.player.b.a.a(encodedPublicKey);
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode));
		} catch (NoSuchAlgorithmException ex) {
            // This won't happen in an ideal world.
            throw new RuntimeException(ex);
        } catch (com.unity3d.player.b.b ex) {
            // A string that fails decoding and bytes that are not a valid X.509 RSA key both
            // surface as IllegalArgumentException, so a bad key makes the constructor throw.
            throw new IllegalArgumentException(ex);
        } catch (InvalidKeySpecException ex) {
            throw new IllegalArgumentException(ex);
        }
	}
	
	/**
	 * Synchronized because it is called from the handler thread while other calls may hold the
	 * connector.
	 */
	private synchronized void removeRequest(final g request)
    {
        this.pendingRequests.remove(request);
        if (this.pendingRequests.isEmpty())
        {
            unbind();
        }
    }
	
	/**
	 * Loops until poll returns null; each request is sent with a fresh callback, and a
	 * RemoteException fails that request while the loop moves on. Both callers hold the connector
	 * lock.
	 */
	private void processQueue(){
		do {
			final g request = (g)queue.poll();
			if(request == null){
				return;
			}
			try {
				this.service.a(request.b(), request.c(), new ResponseCallback(request));
				// Added only after the send call returns without throwing.
				this.pendingRequests.add(request);
			} catch (RemoteException remoteException) {
				onRequestFailed(request);
			}
		} while (true);
	}

	/**
	 * Records a -1 response with the policy, then asks the policy whether access is allowed and
	 * calls a() on the request's callback if so, b() otherwise.
	 */
	private synchronized void onRequestFailed(final g request)
    {
		this.policy.a(-1, null);
        if (policy.a()) {
        	request.a().a();
        } else {
        	request.a().b();
        }
    }
	
    /**
     * Does nothing when already unbound; an IllegalArgumentException from unbindService is ignored
     * and the reference is cleared either way.
     */
    private void unbind(){
    	if(this.service != null) {
    		try {
    			this.context.unbindService(this);
    		} catch (final IllegalArgumentException localIllegalArgumentException) {
    		}
    		this.service = null;
    	}
    }

    /**
     * Quitting the looper stops the handler thread, so timeouts and answers still queued on it do
     * not run.
     */
    public final synchronized void destroy(){
    	unbind();
    	this.handler.getLooper().quit();
    }
    
    /**
     * When the policy already allows access, the callback is answered without contacting the
     * service. Otherwise a request with a random int is built: if unbound, the service is resolved
     * and bound and the request waits in the queue, or fails at once when nothing resolves or
     * binding fails; if bound, the request is queued and sent immediately.
     */
    public final synchronized void checkAccess(final f callback){
    	if (this.policy.a()) {
    		callback.a();
    	} else {
    		final g request = new g(this.policy, new b(), callback, LicenseServiceConnector.random.nextInt(), this.packageName, this.versionCode);
    		if(this.service == null){
    			boolean bound = false;
    			try {
    				final Intent intent = new Intent(new String(serviceAction));
                    final Context ctx = this.context;
                    final ResolveInfo found = ctx.getPackageManager().resolveService(intent, 0);
                    // Flag 1 is Context.BIND_AUTO_CREATE; the intent is pinned to the package of
                    // the resolved service.
                    if (found != null && ctx.bindService(intent.setPackage(found.serviceInfo.packageName), this, 1)) {
                        bound = true;
                    }
                    if (bound) {
                    	queue.offer(request);
                    } else {
                    	this.onRequestFailed(request);
                    }
    			} catch (final SecurityException e) {
    				f.a error = f.a.MISSING_PERMISSION;
    				return;
    			}
    		} else {
    			queue.offer(request);
    			processQueue();
    		}
    	}
    }

    public final synchronized void onServiceConnected(final ComponentName className, final IBinder service) {
    	// Wraps the binder through d.a.a, then sends everything queued while binding.
    	this.service = d.a.a(service);
    	this.processQueue();
    }

    public final synchronized void onServiceDisconnected(final ComponentName className) {
    	// Pending requests stay in the set, and their timeouts still fire.
    	this.service = null;
    }
    
    static{
		final byte[] srcAction = {54, 51, 22, 28, 26, 17, 12, 22, 17, 24, 44, 26, 13, 9, 22, 28, 26};
		LicenseServiceConnector.serviceAction = new byte[srcAction.length + 30];
		
        for (int i=0; i < LicenseServiceConnector.obfuscatedKey.length; i++) {
            LicenseServiceConnector.obfuscatedKey[i] = (byte) -LicenseServiceConnector.obfuscatedKey[i];
            if (i < 30)
            {
            	LicenseServiceConnector.serviceAction[i] = LicenseServiceConnector.obfuscatedKey[i];
            if (i < srcAction.length) {
            	LicenseServiceConnector.serviceAction[i + 30] = (byte) (srcAction[i] ^ 127);
            }
            }
        }
    }
}
