/*
 * Holds the style for forbidden-parking overlays: line color, width, texture and the end-point
 * marker icon. Setters return the same object so calls can be chained. ForbidParkingAreaManager
 * copies these values into its polyline and marker options only when the object is passed to it.
 */
package com.amap.sctx.driver.forbidparkingarea;

import android.graphics.Color;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;

/**
 * 禁限停区显示的样式对象，包含线段颜色、宽度、以及自定义纹理
 */
public class ForbidParkingAreaOptions {

	/**
	 * Default is a translucent red, with alpha 70 of 255.
	 */
	private int color = Color.argb(70, 250, 21, 0);
	private BitmapDescriptor customTexture = BitmapDescriptorFactory.fromAsset("amap_sctx_no_parking_texture.png");
	/**
	 * The manager adds end markers only when its marker options report a non-null icon.
	 */
	private BitmapDescriptor customMarker = BitmapDescriptorFactory.fromAsset("amap_sctx_no_parking_marker.png");
	/**
	 * Width in dp; the manager converts it to pixels with dpToPxFloat before drawing.
	 */
	private float width = 44;

	public ForbidParkingAreaOptions() {

	}

	/**
	 * 设置颜色
	 */
	public ForbidParkingAreaOptions setColor(int color) {
		this.color = color;
		return this;
	}

	/**
	 * 设置自定义纹理
	 */
	public ForbidParkingAreaOptions setCustomTexture(BitmapDescriptor customTexture) {
		this.customTexture = customTexture;
		return this;
	}

	/**
	 * 设置禁限停区域两端的自定义marker
	 */
	public ForbidParkingAreaOptions setCustomMarker(BitmapDescriptor customMarker) {
		this.customMarker = customMarker;
		return this;
	}

	/**
	 * 设置宽度
	 */
	public ForbidParkingAreaOptions setWidth(float width) {
		this.width = width;
		return this;
	}

	/**
	 * 获取线段颜色
	 */
	public int getColor() {
		return color;
	}

	/**
	 * 获取两端的自定义marker
	 */
	public BitmapDescriptor getCustomMarker() {
		return customMarker;
	}

	/**
	 * 获取纹理图片
	 */
	public BitmapDescriptor getCustomTexture() {
		return customTexture;
	}

	/**
	 * 获取禁限停区线段宽度
	 */
	public float getWidth() {
		return width;
	}


}
