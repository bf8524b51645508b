/*
 * Parcelable pair of a name and a ValueType, where each constant carries an attribute string:
 * checked for BOOL and value for STRING. It is written to a Parcel as the name followed by the
 * enum constant's name and rebuilt in the same order.
 */
package de.mirorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TypedValue2 implements Parcelable {

	public enum ValueType {

		BOOL("checked"), STRING("value");

		private String attribute;

		ValueType(String attribute) {
			this.attribute = attribute;
		}

		public String getAttribute() {
			return this.attribute;
		}
	}

	private String name;
	private ValueType type;

	public TypedValue2(String name, ValueType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public ValueType getType() {
		return type;
	}

	/*******************************************************************************
	 * PARCELABLE IMPLEMENTATION
	 ******************************************************************************/

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		// A null type throws NullPointerException here; the write order must match the Parcel
		// constructor.
		dest.writeString(this.type.name());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TypedValue2> CREATOR = new Creator<TypedValue2>() {

		@Override
		public TypedValue2 createFromParcel(Parcel in) {
			return new TypedValue2(in);
		}

		@Override
		public TypedValue2[] newArray(int size) {
			return new TypedValue2[size];
		}
	};

	private TypedValue2(Parcel in) {
		this.name = in.readString();
		// valueOf throws IllegalArgumentException if the stored name no longer matches a constant.
		this.type = ValueType.valueOf(in.readString());
	}
}
