package com.zaltavio.busline.widget.line;

import android.graphics.RectF;

import java.util.List;

/**
 * stops is null until assigned, so callers must null-check it before iterating.
 */
public class BusLineShape {
  public static class ShapePoint {
    public float posX;
    public float posY;
    public int kind;
  }

  /**
   * 公交路线名称
   */
  public String lineName;
  /**
   * 存储路线中的站点，线性表
   */
  public List<String> stops;
  /**
   * 存储路线中的走向点
   */
  public ShapePoint[] points;
  /**
   * 线的包围盒
   */
  public RectF bounds;
  /**
   * 线的路径是否可见
   */
  public boolean visible;
  /**
   * 线段是否被选中
   */
  public boolean selected;
  
  public BusLineShape() {
  }
}
