/*
 * Reply record that ksoap2 serializes to and from SOAP by index through KvmSerializable. Indices 0
 * to 5 map to IdMensagem, Id, Texto, DataResposta, NomeParticipante and PerfilParticipante.
 * getProperty, setProperty and getPropertyInfo keep this order in parallel switches, and the
 * library walks indices from 0 to getPropertyCount()-1. It pairs each value with the name and type
 * reported for the same index, so all three switches and the count of 6 must change together.
 */
package br.com.daldeto;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class MensagemResposta implements KvmSerializable {

	public int IdMensagem;
	public int Id;
	public String Texto;
	public String DataResposta;
	public String NomeParticipante;
	public String PerfilParticipante;

	public MensagemResposta() {

	}

	public MensagemResposta(int IdMensagem, int Id, String Texto,
			String DataResposta, String NomeParticipante,
			String PerfilParticipante) {
		this.IdMensagem = IdMensagem;
		this.Id = Id;
		this.Texto = Texto;
		this.DataResposta = DataResposta;
		this.NomeParticipante = NomeParticipante;
		this.PerfilParticipante = PerfilParticipante;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return this.IdMensagem;
		case 1:
			return this.Id;
		case 2:
			return this.Texto;
		case 3:
			return this.DataResposta;
		case 4:
			return this.NomeParticipante;
		case 5:
			return this.PerfilParticipante;
		}
		// Any index outside 0..5 returns null instead of throwing.
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 6;
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// Incoming values may be primitives or strings, so both ints are parsed from
			// toString(). A non-numeric value throws NumberFormatException, and a null value
			// throws NullPointerException in every case.
			IdMensagem = Integer.parseInt(value.toString());
			break;
		case 1:
			Id = Integer.parseInt(value.toString());
			break;
		case 2:
			Texto = value.toString();
			break;
		case 3:
			DataResposta = value.toString();
			break;
		case 4:
			NomeParticipante = value.toString();
			break;
		case 5:
			PerfilParticipante = value.toString();
			break;
		default:
			break;
		}

	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "IdMensagem";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Id";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Texto";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "DataResposta";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "NomeParticipante";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "PerfilParticipante";
			break;
		default:
			break;
		}
	}

	/**
	 * No inner text is carried, and the empty setter below discards whatever it receives.
	 */
	@Override
	public String getInnerText() {
		return null;
	}

	@Override
	public void setInnerText(String s) {

	}

}
