/*
 * Holds a login's username, password and Empresa value and lets ksoap2 write it as an element with
 * three string properties. The index order 0 Username, 1 Password, 2 Empresa must stay the same in
 * getProperty, getPropertyInfo and setProperty, because a writer pairs each value with the name
 * given for the same index.
 */
package br.com.daldeto;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Usuario implements KvmSerializable {

	public String Username;
	public String Password;
	public String Empresa;

	public Usuario() {

	}

	public Usuario(String Username, String Password, String Empresa) {
		this.Username = Username;
		this.Password = Password;
		this.Empresa = Empresa;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return this.Username;
		case 1:
			return this.Password;
		case 2:
			return this.Empresa;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Username";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Password";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Empresa";
			break;
		default:
			break;
		}
	}

	@Override
	public String getInnerText() {
		return null;
	}

	@Override
	public void setInnerText(String s) {

	}

	@Override
	public void setProperty(int index, Object value) {
		// value.toString() means a null value throws NullPointerException, while an index outside
		// 0 to 2 is ignored.
		switch (index) {
		case 0:
			Username = value.toString();
			break;
		case 1:
			Password = value.toString();
			break;
		case 2:
			Empresa = value.toString();
			break;
		default:
			break;
		}
	}

}
