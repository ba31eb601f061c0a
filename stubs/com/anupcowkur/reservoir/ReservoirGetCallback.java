/* Stand-in for the Reservoir library's callback of the same name (see Reservoir.java). */
package com.anupcowkur.reservoir;

public interface ReservoirGetCallback<T> {
	void onSuccess(T object);

	void onFailure(Exception e);
}
