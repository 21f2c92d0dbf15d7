package stubserver;

import java.util.List;

/** Map arithmetic for the replacement server: distances, bearings, points along a path, Google's encoded polyline format. */
final class Geo {

	private Geo() {
	}

	/** Great-circle distance in metres. */
	static double distance(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Initial compass bearing from a to b, 0-360 degrees. */
	static double bearing(double[] a, double[] b) {
		double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]), dLng = Math.toRadians(b[1] - a[1]);
		double y = Math.sin(dLng) * Math.cos(la2);
		double x = Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dLng);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/** The point at fraction f (0..1) of a path's length, and the bearing of the piece it lies on: {lat, lng, bearing}. */
	static double[] along(List<double[]> path, double f) {
		double total = 0;
		for (int i = 1; i < path.size(); i++) {
			total += distance(path.get(i - 1), path.get(i));
		}
		double left = Math.max(0, Math.min(1, f)) * total;
		for (int i = 1; i < path.size(); i++) {
			double[] a = path.get(i - 1), b = path.get(i);
			double d = distance(a, b);
			if (left <= d || i == path.size() - 1) {
				double t = d == 0 ? 0 : Math.min(1, left / d);
				return new double[] {a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, bearing(a, b)};
			}
			left -= d;
		}
		double[] p = path.get(0);
		return new double[] {p[0], p[1], 0};
	}

	/** Google's encoded polyline format (precision 1e-5). */
	static String encode(List<double[]> path) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : path) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			encodeValue(lat - lastLat, out);
			encodeValue(lng - lastLng, out);
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}

	private static void encodeValue(long v, StringBuilder out) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			out.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		out.append((char) (v + 63));
	}
}
