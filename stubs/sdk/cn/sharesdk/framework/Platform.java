/*
 * Stand-in for the ShareSDK class cn.sharesdk.framework.Platform. share() runs on a worker thread,
 * as in ShareSDK: when the platform's client app is on the device, the title, text and link go to
 * it as an ACTION_SEND intent and the listener gets onComplete; when it is not, onError. It exists
 * because ShareSDK is not served by any repository reachable here.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;
	/** ShareSDK's action code for a share, passed to the listener. */
	private static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;
	private final String clientPackage;
	private PlatformActionListener listener;

	Platform(Context context, String name, String clientPackage) {
		this.context = context;
		this.name = name;
		this.clientPackage = clientPackage;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(final ShareParams params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder text = new StringBuilder();
				if (params.title != null) {
					text.append(params.title).append("\n");
				}
				if (params.text != null) {
					text.append(params.text);
				}
				if (params.shareType == SHARE_WEBPAGE && params.url != null) {
					text.append("\n").append(params.url);
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.setPackage(clientPackage);
				intent.putExtra(Intent.EXTRA_TEXT, text.toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (context.getPackageManager().resolveActivity(intent, 0) == null) {
					listener.onError(Platform.this, ACTION_SHARE,
							new IllegalStateException("Client " + clientPackage + " of " + name + " is not installed"));
				} else {
					context.startActivity(intent);
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		}, "ShareSDK").start();
	}

	/**
	 * What to share. The image URL is kept as given: the client gets text and link only.
	 */
	public static class ShareParams {

		public String title;
		public String text;
		public String url;
		public String imageUrl;
		public int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
