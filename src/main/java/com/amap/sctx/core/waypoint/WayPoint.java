/*
 * Extends a WayPointInfo with ordering data (mode, rank, weight, priority, sequence), a label, and
 * flags for locking, expansion and selection. setLocked and setRank work together so that rank is
 * pinned once a point is locked. toWayPointInfo drops all the extra data and returns a plain
 * WayPointInfo with type, user id, position and style. Parcelling writes the superclass data first
 * and then the extra fields, and the Parcel constructor reads them back in the same order.
 */
package com.amap.sctx.core.waypoint;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.WayPointInfo;

public class WayPoint extends WayPointInfo  {
	private int mode;
	private int rank;
	private int weight;

	private int priority;
	private boolean locked = false; // 锁定后不再修改rank
	private boolean expanded = false; // 是否已展开
	private boolean selected = false; // 是否被选中

	private String label = null;
	private int sequence = 0;

	/**
	 * Only type, user id, position and style are taken from info, and the new point starts with
	 * rank, weight, priority and sequence at 0.
	 */
	public WayPoint(WayPointInfo info, int mode) {
		this(info.getType(), info.getUserId(), info.getPosition(), mode);
		setStyle(info.getStyle());
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return this.label;
	}

	public void setWeight(int value) {
		weight = value;
	}

	public void setSequence(int value) {
		sequence = value;
	}

	public int getSequence() {
		return sequence;
	}

	/** The point's index in the list it was made from (its mode). */
	public int getIndex() {
		return mode;
	}

	public WayPointInfo toWayPointInfo() {
		WayPointInfo info = new WayPointInfo(getType(), getUserId(), getPosition());
		info.setStyle(getStyle());
		return info;
	}

	public boolean isLocked() {
		return locked;
	}

	// 是否设置了有效的样式
	public boolean hasStyle() {
		Style style = this.getStyle();
		if (null != style && style.isValid())
			return true;

		return false;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isSelected() {
		return selected;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mode);
		dest.writeInt(rank);
		dest.writeInt(weight);
		dest.writeInt(priority);
		dest.writeInt(sequence);
		// locked is stored as an int, 1 for true and 0 for false. expanded and selected are not
		// written, so a copy read back from a Parcel has both false.
		dest.writeInt(locked?1:0);
		dest.writeString(label);

	}

	public static final Parcelable.Creator<WayPoint> CREATOR = new Parcelable.Creator<WayPoint>() {
		@Override
		public WayPoint createFromParcel(Parcel source) {
			return new WayPoint(source);
		}

		@Override
		public WayPoint[] newArray(int size) {
			return new WayPoint[size];
		}
	};

	public WayPoint(Parcel in) {
		super(in);
		this.mode = in.readInt();
		this.rank = in.readInt();
		this.weight = in.readInt();
		this.priority = in.readInt();
		this.sequence = in.readInt();
		this.locked = in.readInt()==1;
		this.label = in.readString();
	}

    public int getPriority() {
        return priority;
    }

    /**
     * While locked is true this does nothing, so after setLocked(true) rank stays at the 0 that
     * setLocked stored.
     */
    public void setRank(int rank) {
        if(locked) {
            return;
        }
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public int getWeight() {
        return this.weight;
    }

	public WayPoint(int type, String userID, LatLng position, int mode) {
		super(type, userID, position);
		this.mode = mode;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Resets rank and priority to 0 on every call, whether it locks or unlocks.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        this.rank = 0;
        this.priority = 0;
    }

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
