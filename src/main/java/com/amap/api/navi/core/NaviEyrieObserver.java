/*
 * Callback object the navigation engine uses to load resources and to push view changes. Texture
 * requests resolve an ID to a name through NaviResources and build a TextureWrapper from a
 * drawable or, failing that, from an SVG asset. XML and data requests read files under the eyrie
 * asset folder. Map status updates are copied onto the AMap camera of the NaviMapView, while
 * speed-view and cross-image changes go to the listener set through setEyrieViewChangeListener.
 */
package com.amap.api.navi.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.amap.api.col.nightmode.AssetReader;
import com.amap.api.col.nightmode.NaviEnv;
import com.amap.api.col.nightmode.NaviMapView;
import com.amap.api.col.nightmode.NaviResources;
import com.amap.api.col.nightmode.ResourceLoader;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.view.AbstractNaviView;
import com.autonavi.ae.eyrie.ResourceWrapper;
import com.autonavi.ae.eyrie.TextureWrapper;
import com.autonavi.ae.maps.CoreMapOperatorStatus;
import com.autonavi.ae.svg.SVG;
import com.autonavi.amap.navicore.eyrie.AMapNaviCoreEyrieObserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NaviEyrieObserver implements AMapNaviCoreEyrieObserver {
    private Context context;
	private NaviMapView naviView;
	/**
	 * Last cross-image visibility passed on, used to drop repeated calls that carry the same
	 * value.
	 */
	private boolean crossImageShown = false;
    private AbstractNaviView.OnViewChangeListener viewChangeListener;

	public NaviEyrieObserver(Context context, NaviMapView naviView) {
        this.context = context;
        this.naviView = naviView;
	}

	@Override
	public final TextureWrapper loadTextureData(int type, int resId) {
		ByteArrayOutputStream baos = null;
        InputStream is = null;
		try {
			// Drawables are looked up in the fixed navi package when NaviEnv.useNaviPackage is
			// set, otherwise in the app's own package.
			String PACKAGE_CONTEXT = NaviEnv.useNaviPackage ? "com.amap.api.navi" : context.getPackageName();
			String textureName = NaviResources.resourceNames.get(resId);
			// A missing or empty name returns null without any lookup.
			if (!TextUtils.isEmpty(textureName)) {
			    int resourceId = ResourceLoader.getResources(context).getIdentifier(textureName, "drawable", PACKAGE_CONTEXT);
                // getIdentifier returns 0 when no drawable has that name, which sends the request
                // to the SVG asset path below.
                if(resourceId>0){
                    TypedValue typedValue = new TypedValue();
                    is = ResourceLoader.getResources(context).openRawResource(resourceId, typedValue);
                    Bitmap originalTexture = BitmapFactory.decodeStream(is);
                    baos = new ByteArrayOutputStream();
                    // The decoded bitmap is re-encoded as PNG, so data holds PNG file bytes rather
                    // than raw pixels.
                    originalTexture.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] dataBytes = baos.toByteArray();
                    int density = typedValue.density;
                    // DENSITY_DEFAULT maps to 160 dpi; DENSITY_NONE becomes 0, which leaves scale
                    // at 1 below.
                    if (density == TypedValue.DENSITY_DEFAULT) {
                        density = DisplayMetrics.DENSITY_DEFAULT;
                    } else if (density == TypedValue.DENSITY_NONE) {
                        density = 0;
                    }
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    int screenDensity = 0;
                    if (null != dm) {
                        screenDensity = dm.densityDpi;
                    }
                    float scale = 1.0f;
                    if (screenDensity > 0 && density > 0) {
                        // Screen dpi divided by resource dpi: a 320 dpi drawable on a 480 dpi
                        // screen gives a scale of 1.5.
                        scale = (float) screenDensity / density;
                    }
                    TextureWrapper textureWrapper = new TextureWrapper();
                    textureWrapper.width = originalTexture.getWidth();
                    textureWrapper.height = originalTexture.getHeight();
                    textureWrapper.data = dataBytes;
                    textureWrapper.scale = scale;
                    textureWrapper.type = 0;
                    originalTexture.recycle();
                    return textureWrapper;
                }else{
                    // The fallback asset path is svg/<name>.svg, and the picture is drawn at its
                    // intrinsic size into an ARGB_8888 bitmap.
                    SVG result = SVG.getFromAsset(context.getAssets(),"svg"+File.separator+textureName+".svg");
                    Bitmap originalTexture = null; 
                    if (null != result) {
                        Picture picture = result.renderToPicture(null);
                        Drawable drawable = new PictureDrawable(picture);
                        originalTexture = Bitmap.createBitmap(
                                drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(originalTexture);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                    }
                    if(null!=originalTexture){
                        // copyPixelsToBuffer writes raw pixels, four bytes each for ARGB_8888.
                        // Unlike the PNG path, this path marks the wrapper with type 4 and scale
                        // 1.
                        ByteBuffer byteBuffer = ByteBuffer.allocate(originalTexture.getByteCount());
                        originalTexture.copyPixelsToBuffer(byteBuffer);
                        byte[] dataBytes = byteBuffer.array();
                        TextureWrapper textureWrapper = new TextureWrapper();
                        textureWrapper.width = originalTexture.getWidth();
                        textureWrapper.height = originalTexture.getHeight();
                        textureWrapper.data = dataBytes;
                        textureWrapper.scale = 1.0f;
                        textureWrapper.type = 4;
                        originalTexture.recycle();
                        byteBuffer.clear();
                        return textureWrapper;
                    }else{
                        return null;
                    }
                }
			} 
			return null;
		} catch (Throwable e) {
			// Any failure, including a null bitmap from decodeStream, yields null; the finally
			// block still closes the stream and the buffer.
			return null;
		}finally{
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
			if (null!=baos) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

    @Override
    public final ResourceWrapper loadAssetXmlData(String name) {
        try {
            ResourceWrapper resourceWrapper = new ResourceWrapper();
            // Reads eyrie/cloudres/<name>.xml; a read failure is printed and null is returned.
            resourceWrapper.data = AssetReader.read(context, "eyrie"+File.separator+"cloudres"+File.separator+name+".xml");
            return resourceWrapper;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final ResourceWrapper loadResourceData(int type, int id) {
		
		try {
			ResourceWrapper resourceWrapper = new ResourceWrapper();
			// Three IDs map to fixed zip assets. Every other ID is turned into a name through
			// NaviResources and read as eyrie/<name>.dat.
			if(220001 == id){
				resourceWrapper.data = AssetReader.read(context, "eyrie/lottie_overspeed_pulse.zip");
            }else if(220002 == id){
				resourceWrapper.data = AssetReader.read(context, "eyrie/navi_speed_view.zip");
            }else if(220005 == id){
                	resourceWrapper.data = AssetReader.read(context, "eyrie/lottie_traffic_light.zip");
            }
			else{
				String prefix = NaviResources.resourceNames.get(id);
				 resourceWrapper.data = AssetReader.read(context, "eyrie"+File.separator+prefix+".dat");
				}
			return resourceWrapper;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public final void requireMapRefresh(int code) {
		if (naviView != null && naviView.getMap() != null) {
			// The engine's code is passed unchanged as the render frame rate.
			naviView.getMap().setRenderFps(code);
		}
	}
	
	/**
	 * Fixed answers: this observer reports no animation and keeps no count, and
	 * removeAllAnimations does nothing.
	 */
	@Override
	public final boolean isInAnimation() {
		return false;
	}

	@Override
	public final void removeAllAnimations(boolean isFinish) {
	}

	@Override
	public final int getAnimCount() {
		return 0;
	}
	
    @Override
    public final void setEyrieViewChangeListener(AbstractNaviView.OnViewChangeListener listener) {
        this.viewChangeListener = listener;
    }
    
    @Override
    public final void speedViewShowOrHideIntervalSegment(boolean isShow, float speedLimit) {
        try {
            // Forwarded only when a listener is set; listener exceptions are printed and
            // swallowed.
            if (viewChangeListener != null) {
                viewChangeListener.speedViewShowOrHideIntervalSegment(isShow, speedLimit);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void showOrHideCrossImage(boolean show) {
        try {
            // The state is recorded before the listener call, so a repeated value is ignored even
            // if the earlier listener call threw.
            if(crossImageShown == show)
                return;
            //记录当前状态
            crossImageShown = show;
            if (viewChangeListener != null) {
                viewChangeListener.showOrHideCrossImage(show);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
	@Override
	public final void setMapStatus(CoreMapOperatorStatus status) {
		try {
			// A null status throws here and is caught below, so nothing changes.
			double newMapCenterLon = status.mapCenterLon;
			if (naviView == null) {
			    return;
			}
			// Show mode 3 leaves the camera alone.
			if(3 == naviView.getMapShowMode()){
                return;
            }
			AMap aMap = naviView.getMap();
			
			//同步图区锚点
			if (status.isMapProjectValid) {
                // Anchors are fractions of the view size: 0.5 and 0.7 on a 1080 by 1920 view give
                // the center point 540, 1344.
                aMap.setPointToCenter((int)(naviView.getWidth() * status.screenAnchorX), (int)(naviView.getHeight() * status.screenAnchorY));
            }
			
			//同步图区状态
			CameraPosition pos = aMap.getCameraPosition();
			// The current camera supplies target, bearing, tilt and zoom for any field the engine marks
			// invalid.
			CameraPosition.Builder cb = CameraPosition.builder();
			if(status.isMapCenterValid) {
				cb.target(new LatLng(status.mapCenterLat, status.mapCenterLon));
			} else {
				cb.target(pos.target);
			}
			
			if (status.isMapAngleValid) {
                cb.bearing(status.mapAngle);
            } else {
                cb.bearing(pos.bearing);
            }
            if (status.isCameraDegreeValid) {
                cb.tilt(status.cameraDegree);
            } else {
                cb.tilt(pos.tilt);
            }
            
			float newZoom = pos.zoom;
			AMapNaviViewOptions options = naviView.getViewOptions();
			// With auto zoom turned off in mode 1, the view's lock zoom wins over the engine
			// level. Otherwise a valid engine level is used, or else the current zoom.
			if(options != null && !options.isAutoChangeZoom() && (naviView.getMapShowMode() == 1)){
			    newZoom = naviView.getLockZoom();
			}else if(status.isMapLevelValid){
			    newZoom = status.mapLevel;
			}
            cb.zoom(newZoom);
            
            // Animated moves bracket the camera animation with startCameraAnimation and a stop
            // call on both finish and cancel; a zero duration moves the camera at once.
            if(status.duration > 0){
            	naviView.startCameraAnimation();
            	CameraPosition position = cb.build();
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), status.duration, new AMap.CancelableCallback() {
					@Override
					public final void onFinish() {
						naviView.stopCameraAnimation();
					}

					@Override
					public final void onCancel() {
						naviView.stopCameraAnimation();
					}
				});
            }else{
            	aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cb.build()));
            }
            
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
