/*
 * Interface with two no-argument callbacks that an implementer gets to end the add-device setting
 * flow.
 */
package com.eltera.buzzi.addbuzzi;

public interface AddBuzziActionListener {
	void finishBuzziSetting();

	void finishAndStartAlexa();
}
