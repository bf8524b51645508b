package de.mirorix.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import de.mirorix.application.ConnectionConfigurator;
import de.mirorix.application.MyApplication;
import de.mirorix.views.AvalancheWarningTriangleView;
import de.mirorix.views.TourPreviewRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ImageDownloader extends BaseImageDownloader implements HostnameVerifier {

	private Context context;

	/**
	 * Host parts of the three ImageRequest URL templates, filled once in the constructor. Entries
	 * are compared as exact strings, both for the auth header and in verify.
	 */
	private Set<String> trustedHosts;

	/**
	 * Read once at construction. If it is null, no Authorization header is ever added.
	 */
	private String authHeader;

	public ImageDownloader(final Context context) {
		super(context);
		this.context = context;
		this.authHeader = MyApplication.getBasicAuthHeader();

		trustedHosts = new HashSet<String>();
		trustedHosts.add(Uri.parse(ImageRequest.geoContentUrlTemplate).getHost());
		trustedHosts.add(Uri.parse(ImageRequest.galleryUrlTemplate).getHost());
		trustedHosts.add(Uri.parse(ImageRequest.staticMapUrlTemplate).getHost());
	}

	/* (non-Javadoc)
	 * @see com.nostra13.universalimageloader.core.download.BaseImageDownloader#createConnection(java.lang.String, java.lang.Object)
	 */
	@Override
	protected HttpURLConnection createConnection(final String imageUri, final Object extra) throws IOException {
		HttpURLConnection conn = super.createConnection(imageUri, extra);
		// Only https URIs whose connection really is an HttpsURLConnection get this object as
		// their verifier, so verify below accepts or rejects their host names.
		if (imageUri.startsWith("https://") && conn instanceof HttpsURLConnection) {
			((HttpsURLConnection)conn).setHostnameVerifier(this);
		}

		// The header goes out only when one exists, the connection is HTTPS, and the URI host is
		// in trustedHosts. A plain http request to the same host never carries it.
		if (authHeader != null && conn instanceof HttpsURLConnection
				&& trustedHosts.contains(Uri.parse(imageUri).getHost())) {
			conn.addRequestProperty("Authorization", authHeader);
		}

		// Runs last, so it receives the connection after the verifier and header are set.
		ConnectionConfigurator.configure(context, conn);

		return conn;
	}

	/* (non-Javadoc)
	 * @see com.nostra13.universalimageloader.core.download.BaseImageDownloader#getStreamFromOtherSource(java.lang.String, java.lang.Object)
	 */
	@Override
	protected InputStream getStreamFromOtherSource(final String imageUri, final Object extra) throws IOException {
		if (imageUri.startsWith("tourPreview://") && extra != null) {
			try {
				String tourId = (String)extra;
				String[] params = imageUri.replace("tourPreview://", "").split("/");
				int zoom = Integer.parseInt(params[2]);
				int width = Integer.parseInt(params[3]);
				int height = Integer.parseInt(params[4]);

				Bitmap bitmap = TourPreviewRenderer.renderBitmap(context, zoom, width, height, tourId);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The bytes are copied out before recycle, so the returned stream does not depend
				// on the freed bitmap.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] data = stream.toByteArray();
				bitmap.recycle();
				stream.close();

				return new ByteArrayInputStream(data);
			} catch (Exception ex) {
				// Any parse, cast or render failure is printed, and control drops to the
				// superclass call at the end.
				ex.printStackTrace();
			}
		} else if (imageUri.startsWith("avalancheTriangle://")) {
			try {
				String[] params = imageUri.replace("avalancheTriangle://", "").split("/");
				int dangerLevel = Integer.parseInt(params[0]);
				int width = Integer.parseInt(params[1]);
				int color[] = (params.length > 3) ? new int[] { Integer.parseInt(params[2]), Integer.parseInt(params[3]) } : new int[] { Integer
						.parseInt(params[2]) };

				Bitmap bitmap = AvalancheWarningTriangleView.renderToBitmap(context, dangerLevel, width, color);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] data = stream.toByteArray();
				bitmap.recycle();
				stream.close();

				return new ByteArrayInputStream(data);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Reached for other schemes, for a tourPreview URI without extra, and after any caught
		// failure above.
		return super.getStreamFromOtherSource(imageUri, extra);

	}

	/* (non-Javadoc)
	 * @see javax.net.ssl.HostnameVerifier#verify(java.lang.String, javax.net.ssl.SSLSession)
	 */
	@Override
	public boolean verify(final String hostname, final SSLSession session) {
		// Exact, case-sensitive match against the hosts collected in the constructor; the session
		// must also pass the default hostname check.
		return trustedHosts.contains(hostname)
				&& HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}

}
