/*
 * Keeps two static registries of listeners and fans events out to them. Activity lifecycle and
 * result events go to every registered WydDelegateBase, while onNewIntent and onOthers go to every
 * IOthersDelegate. Each set is created lazily on the first add, so events raised before any
 * registration do nothing. Dispatch order follows HashSet iteration and is unspecified, and a
 * delegate added twice is called once, as judged by its equals and hashCode. Every method except
 * onOthers calls delegates synchronously on the caller's thread.
 */
package wyd.adapter;

import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class WydDelegateManager {

	/**
	 * Not synchronized; adding or removing a delegate from inside a callback while its set is
	 * being iterated throws ConcurrentModificationException.
	 */
	private static Set<WydDelegateBase> m_delegateSet;
	private static Set<IOthersDelegate> m_othersDelegateSet;

	public static void addDelegate(WydDelegateBase delegate) {
		if (null == m_delegateSet) {
			m_delegateSet = new HashSet<WydDelegateBase>();
		}

		m_delegateSet.add(delegate);
	}

	public static void addOthersDelegate(IOthersDelegate delegate) {
		if (null == m_othersDelegateSet) {
			m_othersDelegateSet = new HashSet<IOthersDelegate>();
		}

		m_othersDelegateSet.add(delegate);
	}

	public static void removeDelegate(WydDelegateBase delegate) {
		if (null != m_delegateSet) {
			m_delegateSet.remove(delegate);
		}
	}

	public static void removeOthersDelegate(IOthersDelegate delegate) {
		if (null != m_othersDelegateSet) {
			m_othersDelegateSet.remove(delegate);
		}
	}

	public static void onResume() {
		if (null != m_delegateSet) {
			for (WydDelegateBase delegate : m_delegateSet) {
				delegate.onResume();
			}
		}
	}

	public static void onPause() {
		if (null != m_delegateSet) {
			for (WydDelegateBase delegate : m_delegateSet) {
				delegate.onPause();
			}
		}
	}

	public static void onCreate() {
		if (null != m_delegateSet) {
			for (WydDelegateBase delegate : m_delegateSet) {
				delegate.onCreate();
			}
		}
	}

	public static void onFinish() {
		if (null != m_delegateSet) {
			for (WydDelegateBase delegate : m_delegateSet) {
				delegate.onFinish();
			}
		}
	}

	public static void onStart() {
		if (null != m_delegateSet) {
			for (WydDelegateBase delegate : m_delegateSet) {
				delegate.onStart();
			}
		}
	}

	public static void onStop() {
		if (null != m_delegateSet) {
			for (WydDelegateBase delegate : m_delegateSet) {
				delegate.onStop();
			}
		}
	}

	public static void onDestroy() {
		if (null != m_delegateSet) {
			for (WydDelegateBase delegate : m_delegateSet) {
				delegate.onDestroy();
			}
		}
	}

	public static void onRestart() {
		if (null != m_delegateSet) {
			for (WydDelegateBase delegate : m_delegateSet) {
				delegate.onRestart();
			}
		}
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (null != m_delegateSet) {
			for (WydDelegateBase delegate : m_delegateSet) {
				delegate.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public static void onNewIntent(Intent intent) {
		if (null != m_othersDelegateSet) {
			for (IOthersDelegate delegate : m_othersDelegateSet) {
				delegate.onNewIntent(intent);
			}
		}
	}

	public static void onOthers(final String message, final Object[] params) {
		// Posted through WydExtenderBase.runOnMainThread, which drops the runnable if setActivity
		// was never called; the set is read when the runnable runs, not when onOthers is called.
		WydExtenderBase.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (null != m_othersDelegateSet) {
					for (IOthersDelegate delegate : m_othersDelegateSet) {
						delegate.onOthers(message, params);
					}
				}
			}
		});

	}

}
