/*
 * Holds four integer map-margin bounds, each starting at 100, with setters that accept any int
 * without checks. equals matches another MapMargins that has the same four bounds. clone copies
 * the bounds into a fresh instance instead of calling super.clone(), and returns a default
 * instance if that fails.
 */
package com.amap.sctx.driver;

public class MapMargins implements Cloneable {
	public void setBottomBound(int bottomBound) {
		this.bottomBound = bottomBound;
	}

	public void setLeftBound(int leftBound) {
		this.leftBound = leftBound;
	}

	public void setRightBound(int rightBound) {
		this.rightBound = rightBound;
	}

	public void setTopBound(int topBound) {
		this.topBound = topBound;
	}

	public int getLeftBound() {
		return leftBound;
	}

	public int getRightBound() {
		return rightBound;
	}

	public int getTopBound() {
		return topBound;
	}

	public int getBottomBound() {
		return bottomBound;
	}


	private int leftBound = 100, rightBound = 100, topBound = 100, bottomBound = 100;

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		// A subclass instance passes this instanceof test and is compared on the four bounds
		// alone.
		if (obj instanceof MapMargins) {
			MapMargins mapMargins = (MapMargins) obj;
			if (leftBound != mapMargins.leftBound) {
				return false;
			}
			if (rightBound != mapMargins.rightBound) {
				return false;
			}
			if (topBound != mapMargins.topBound) {
				return false;
			}
			if (bottomBound != mapMargins.bottomBound) {
				return false;
			}

			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = leftBound;
		result = 31 * result + rightBound;
		result = 31 * result + topBound;
		result = 31 * result + bottomBound;
		return result;
	}

    @Override
    public MapMargins clone() {
        try{
            MapMargins m =  new MapMargins();
            m.leftBound = leftBound;
            m.rightBound = rightBound;
            m.topBound = topBound;
            m.bottomBound = bottomBound;
            return m;
        }catch (Throwable e) {
            return new MapMargins();
        }
    }

}
