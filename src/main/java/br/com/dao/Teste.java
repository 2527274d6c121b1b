/*
 * Two blocking ksoap2 calls to one fixed SOAP service, each returning the server's single
 * primitive reply as a String. Each method builds a SoapObject from NAMESPACE and the method name,
 * then wraps it in a SOAP 1.1 envelope with implicit types. It posts the envelope with
 * HttpTransportSE to URL and reads envelope.getResponse(). IO and XML parse failures are not
 * thrown; they become the returned text prefixed with IO or XML, so an error cannot be told from a
 * reply by type.
 */
package br.com.dao;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Teste {

	
	public final String URL = "http://192.168.0.103:51825/Controllers/Validacao.asmx?WSDL";
	
	public final String NAMESPACE = "http://tempuri.org/";
	
	
	public String ValidarIdade() {

		final String METHOD_NAME = "ValidacaoIdade";
		// The action here is urn: plus the method name, unlike WebServiceConfig, where it is the
		// namespace plus the method name.
		final String SOAP_ACTION = "urn:" + METHOD_NAME;
		
		SoapObject client = new SoapObject(NAMESPACE, METHOD_NAME);
		
		int idade = 18;
		
		// The parameter is always the fixed value 18. With implicitTypes set, it goes out without
		// an xsi:type attribute.
		client.addProperty("idade", idade);
		
		
		// --------------------------------------------------------------------
		// Criação do envelope de comunicação SOAP
		// --------------------------------------------------------------------
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(client);
		

		// --------------------------------------------------------------------
		// Envelope gerado será compatível com .NET
		// --------------------------------------------------------------------

		envelope.implicitTypes = true;
		
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		// --------------------------------------------------------------------
		// Chamada do serviço
		// --------------------------------------------------------------------

		String retorno;
		
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// The cast expects a primitive result; a complex reply throws ClassCastException,
			// which neither catch handles.
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
			retorno = resultsRequestSOAP.toString();

		} catch (IOException e) {
			e.printStackTrace();
			// Example: a refused connection returns IO followed by the exception message, and a
			// null message yields the text IOnull.
			retorno = "IO" + e.getMessage();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			retorno = "XML" + e.getMessage();
		}
	    
	    return retorno;

	}
	
	
	public String RetornaSim() {

		final String METHOD_NAME = "RetornaSim";
		final String SOAP_ACTION = "urn:" + METHOD_NAME;
		
		// Same steps as ValidarIdade, but the request carries no properties.
		SoapObject client = new SoapObject(NAMESPACE,  METHOD_NAME);
		
		// --------------------------------------------------------------------
		// Criação do envelope de comunicação SOAP
		// --------------------------------------------------------------------
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(client);
		

		// --------------------------------------------------------------------
		// Envelope gerado será compatível com .NET
		// --------------------------------------------------------------------

		envelope.implicitTypes = true;
		
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		// --------------------------------------------------------------------
		// Chamada do serviço
		// --------------------------------------------------------------------

		String retorno;
		
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
			retorno = resultsRequestSOAP.toString();

		} catch (IOException e) {
			e.printStackTrace();
			retorno = "IO" + e.getMessage();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			retorno = "XML" + e.getMessage();
		}
	    
	    return retorno;

	}
	
	
	
	
}
