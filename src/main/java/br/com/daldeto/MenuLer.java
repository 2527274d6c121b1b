/*
 * SOAP object that ksoap2 serializes through KvmSerializable, with eight String properties at
 * indices 0 to 7: Usuario, Senha, Empresa, MensTarefas, MensProf, MensCoord, NotifFalta and Mural.
 * Every field starts as an empty string, so a property that was never set goes out as "" rather
 * than null. getProperty, getPropertyInfo and setProperty must agree index by index, and
 * getPropertyCount must stay 8.
 */
package br.com.daldeto;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class MenuLer implements KvmSerializable {

	public String Usuario = "";
	public String Senha = "";
	public String Empresa = "";
	public String MensTarefas = "";
	public String MensProf = "";
	public String MensCoord = "";
	public String NotifFalta = "";
	public String Mural = "";
		
	public MenuLer() {

	}
	

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return this.Usuario;
		case 1:
			return this.Senha;
		case 2:
			return this.Empresa;
		case 3:
			return this.MensTarefas;
		case 4:
			return this.MensProf;
		case 5:
			return this.MensCoord;
		case 6:
			return this.NotifFalta;
		case 7:
			return this.Mural;
		}
		// Any index outside 0..7 returns null.
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 8;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Usuario";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Senha";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Empresa";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MensTarefas";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MensProf";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MensCoord";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "NotifFalta";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			// The wire name for index 7 is MuralAcademico, not the field name. An element with
			// that name resolves to index 7, and setProperty stores it in Mural.
			info.name = "MuralAcademico";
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
		
		switch (index) {		
		case 0:
			// Each case calls value.toString(), so a null value throws NullPointerException;
			// indices above 7 fall to default and are ignored.
			Usuario = value.toString();
			break;
		case 1:
			Senha = value.toString();
			break;
		case 2:
			Empresa = value.toString();
			break;
		case 3:
			MensTarefas = value.toString();
			break;
		case 4:
			MensProf = value.toString();
			break;
		case 5:
			MensCoord = value.toString();
			break;
		case 6:
			NotifFalta = value.toString();
			break;	
		case 7:
			Mural = value.toString();
			break;
		default:
			break;
		}
		
	}

}
