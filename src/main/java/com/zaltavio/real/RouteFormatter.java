/*
 * Static helpers that turn route data into display strings. formatDistance and formatDuration
 * round raw meters and seconds into Chinese unit text. formatRoute and formatSummary walk a route
 * object and call these helpers for each distance and for the total time, joining the parts with "
 * > ", " / " or " | ".
 */
package com.zaltavio.real;

import com.a.a.a.k.p;
import com.a.a.a.k.r;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 用于格式化返回结果<br/>
 */
public class RouteFormatter {

	/**
	 * 将距离（单位米）格式化为 xx公里 xx米 的格式<br/>
	 * 例： formatDistance(99) --> 90米 formatDistance(1089) --> 1.1公里
	 * formatDistance(10435) --> 10公里 1到10公里之间的距离保留一位小数
	 * 
	 * @param distance
	 *            距离的原始单位，米
	 */
	public static String formatDistance(int distance) {
		float KM = 1000;
		if (distance > (10 * KM))// 10公里以上
		{
			int KM_10 = distance / 1000;
			return new StringBuilder().append(KM_10).append("公里").toString();
		} else if (distance <= KM) {
			int M;// 1000米以下
			if (distance > 100) {
				// From 101 to 1000 meters the value is cut down to a multiple of 50: 349 gives
				// 300, and 1000 stays 1000.
				M = distance / 50;
				M = M * 50;
			} else {
				M = distance / 10;
				M = M * 10;
				// Values from 0 to 9 meters truncate to 0, which is shown as 10 instead.
				if (M == 0) {
					M = 10;
				}
			}
			return new StringBuilder().append(M).append("米").toString();
		} else// 1000米到10000米
		{
			// Above 1000 and up to 10000 the value is divided as a float and printed with one
			// decimal: 1089 gives 1.1, and 10000 itself lands here as 10.0.
			String temp = new DecimalFormat("##0.0").format(distance / KM);
			return new StringBuilder().append(temp).append("公里").toString();
		}
	}

	/**
	 * 将路线的各段格式化为以 " > " 连接的字符串<br/>
	 * 
	 * @param route
	 *            路线
	 */
	public static String formatRoute(com.a.a.a.k.a route) {
		if (route == null) {
			return "";
		}
		List<com.a.a.a.k.c> segmentList = route.b();
		if (segmentList == null) {
			return "";
		}
		StringBuffer description = new StringBuffer();
		for (com.a.a.a.k.c segment : segmentList) {
			// 公交路线
			StringBuffer busDescription = new StringBuffer();
			if (segment.c().size() > 0) {

				for (p bus : segment.c()) {
					if (bus == null) {
						continue;
					}
					busDescription.append(RouteFormatter.formatDistance(bus
							.b()));
					busDescription.append(" / ");
				}

				// Each bus entry added a trailing " / " of three characters, which is cut here.
				description.append(busDescription.substring(0,
						busDescription.length() - 3));
				description.append(" > ");
			}
			// 步行
			if (segment.d() != null) {
				r walk = segment.d();
				description.append(
						walk.b() + "("
								+ walk.c().a()
								+ " - "
								+ walk.d().a() + ")");
				description.append(" > ");
			}
			
		}

		// This removes the last " > ". If no segment added anything, the route reads as empty.
		if (description.length() == 0) {
			return "";
		}
		return description.substring(0, description.length() - 3);
	}

	public static String stripParentheses(String s) {
		if (s == null) {
			return "";
		}
		// The lazy match drops each "(...)" group: "A(x) - B(y)" gives "A - B", while "(a(b)c)"
		// leaves "c)".
		return s.replaceAll("\\(.*?\\)", "");
	}

	/**
	 * 将秒数格式化为 
	 * 小时 分钟 秒
	 * 的形式<br/>
	 * 例：formatDuration(33) --> 33秒 formatDuration(156) --> 2分钟
	 */
	public static String formatDuration(int duration) {
		int HOUR_SECONDS = 3600;
		int MINUTE_SECONDS = 60;

		// Exactly 3600 is not above an hour, so it falls to the minute branch as 60分钟; above it,
		// 3725 gives 1小时2分钟 and leftover seconds are dropped.
		if (duration > HOUR_SECONDS)// 大于1小时
		{
			int hour = duration / HOUR_SECONDS;
			int minute = duration % HOUR_SECONDS / MINUTE_SECONDS;

			return new StringBuilder().append(hour).append("小时").append(minute)
					.append("分钟").toString();

		} else if (duration < MINUTE_SECONDS)// 低于1分钟
		{
			return new StringBuilder().append(duration).append("秒").toString();
		} else { // 1分钟到1小时
			// Minutes are truncated, so 119 seconds gives 1分钟.
			int minute = duration / MINUTE_SECONDS;

			return new StringBuilder().append(minute).append("分钟").toString();
		}
	}

	public static String formatSummary(com.a.a.a.k.a route) {
		if (route == null) {
			return "";
		}
		// With d() = 156, c() = 1089 and a() = 99, the summary reads "2分钟 | 1.1公里 | 步行90米".
		StringBuffer summary = new StringBuffer();
		// 总时间
		summary.append(RouteFormatter.formatDuration((int) route.d()));
		summary.append(" | ");
		// 总距离
		summary.append(RouteFormatter.formatDistance((int) route.c()));
		summary.append(" | ");
		// 步行距离
		summary.append("步行"
				+ RouteFormatter.formatDistance((int) route.a()));
		return String.valueOf(summary);
	}

}
