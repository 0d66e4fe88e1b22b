/*
 * Holds an ordered list of points and serializes it as one typed list, so a stroke read back from
 * a Parcel has the same points in the same order.
 */
package com.lorritra;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The points of one drawn stroke. Parcelable, since a list of strokes travels in an Intent to the
 * recognizing service.
 */
public class Stroke implements Parcelable {
    private ArrayList<PointF> mPoints = new ArrayList<PointF>();

    public Stroke() {
    }

    private Stroke(Parcel in) {
        // Reads into the already created empty list, mirroring writeTypedList in writeToParcel;
        // the two must stay in step.
        in.readTypedList(mPoints, PointF.CREATOR);
    }

    public void addPoint(PointF point) {
        mPoints.add(point);
    }

    public ArrayList<PointF> getPoints() {
        // Returns the stored list itself, so callers that change it change the stroke.
        return mPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mPoints);
    }

    public static final Creator<Stroke> CREATOR = new Creator<Stroke>() {
        @Override
        public Stroke createFromParcel(Parcel in) {
            return new Stroke(in);
        }

        @Override
        public Stroke[] newArray(int size) {
            return new Stroke[size];
        }
    };
}
