// Small working stand-in for the (not served, obfuscated) map search SDK:
// a named place (a bus station, or the start/end of a trip) and the table of
// Beijing bus stations that the station search and the bus planner use.
// Coordinates are approximate, given as (longitude, latitude).
package com.a.a.a.b;

public class e {

	public static final e[] TABLE = {
		new e("天安门东", 116.4011, 39.9075),
		new e("天安门西", 116.3913, 39.9075),
		new e("北京站", 116.4270, 39.9030),
		new e("西单", 116.3742, 39.9071),
		new e("东单", 116.4177, 39.9080),
		new e("王府井", 116.4112, 39.9089),
		new e("前门", 116.3980, 39.8997),
		new e("崇文门", 116.4171, 39.9011),
		new e("建国门", 116.4353, 39.9083),
		new e("复兴门", 116.3567, 39.9072),
		new e("木樨地", 116.3374, 39.9073),
		new e("公主坟", 116.3099, 39.9070),
		new e("北京西站", 116.3218, 39.8947),
		new e("北京南站", 116.3786, 39.8652),
		new e("天坛东门", 116.4203, 39.8824),
		new e("动物园", 116.3385, 39.9385),
		new e("西直门", 116.3554, 39.9405),
		new e("积水潭", 116.3727, 39.9484),
		new e("鼓楼", 116.3940, 39.9486),
		new e("雍和宫", 116.4173, 39.9490),
		new e("东直门", 116.4340, 39.9412),
		new e("朝阳门", 116.4345, 39.9241),
		new e("国贸", 116.4610, 39.9088),
		new e("大望路", 116.4762, 39.9083),
		new e("三元桥", 116.4560, 39.9610),
		new e("人民大学", 116.3210, 39.9671),
		new e("海淀黄庄", 116.3175, 39.9757),
		new e("中关村", 116.3160, 39.9835),
		new e("北京大学东门", 116.3163, 39.9926),
		new e("五道口", 116.3378, 39.9925),
	};

	private final String name;
	private final com.a.a.a.d.b point;

	public e(String name, com.a.a.a.d.b point) {
		this.name = name;
		this.point = point;
	}

	private e(String name, double longitude, double latitude) {
		this(name, new com.a.a.a.d.b(longitude, latitude));
	}

	/** Name. */
	public String a() {
		return name;
	}

	/** Position. */
	public com.a.a.a.d.b b() {
		return point;
	}
}
