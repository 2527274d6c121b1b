/*
 * Shows the academic wall for the user held in the session. onCreate reads that user, sets the
 * layout and starts AsyncCallWS. The task's background step calls WebService, which sends the user
 * in a SOAP request and appends one Mural per returned record to muralLista. Back on the UI
 * thread, populateListView binds MyListAdapter to that same list, so rows appear only after the
 * call returns. muralLista, usuario and resposta are fields shared by the activity, the task and
 * the adapter.
 */
package br.com.priravia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dao.SessionRepository;
import br.com.daldeto.Mural;
import br.com.daldeto.Usuario;
import br.com.daldeto.WebServiceConfig;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MuralAcademico extends Activity {
    /**
     * Log tag used by every step of AsyncCallWS.
     */
    String TAG = "Response";

    ListView listView;

    /**
     * Gets each returned title appended, or is replaced by the exception message followed by
     * "FALHOU" when the call fails.
     */
    String resposta;

    /**
     * Written by WebService on the background thread and read by MyListAdapter on the UI thread
     * after the task finishes.
     */
    List<Mural> muralLista = new ArrayList<Mural>();

    Usuario usuario;

    // Carrega o layout e inicia a consulta ao WebService
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Recupera o usuário da sessão
        SessionRepository sessao = new SessionRepository();
        // The user is read before the task starts because WebService sends it as the request
        // parameter.
        usuario = sessao.getUsuario();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mural);

        listView = (ListView) findViewById(R.id.lv_mural_lista);
        AsyncCallWS task = new AsyncCallWS();
        // The SOAP call runs in the task's background step, since Android does not allow network
        // I/O on the main thread.
        task.execute();
    }


    /**
     * Builds a plain list of titles, one per entry of muralLista in order, and binds it with the
     * platform's single-line item layout, replacing the list view's current adapter.
     */
    public void AtualizarLista() {
        ArrayList<String> titulos = new ArrayList<String>();
        for (int i = 0; i < muralLista.size(); i++) {
            Mural mural = muralLista.get(i);
            titulos.add(mural.Titulo);
        }

        String[] lista = titulos.toArray(new String[titulos.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, lista);
        listView.setAdapter(adapter);
    }

    // Preenche a ListView
    private void populateListView() {
        ArrayAdapter<Mural> adapter = new MyListAdapter();
        ListView list = (ListView) findViewById(R.id.lv_mural_lista);
        list.setAdapter(adapter);
    }


    public void WebService() {
        //Instância a configuração do WebService
        WebServiceConfig wsConfig = new WebServiceConfig();

        // Define o método de acesso ao WebService aqui
        SoapObject request = new SoapObject(wsConfig.getNamespace(),wsConfig.getMuralAcademicoListaMethod());

        // The user goes in as one typed property named "usuario"; its type is taken from the
        // object's runtime class.
        PropertyInfo pi = new PropertyInfo();

        pi.setName("usuario");
        pi.setValue(usuario);
        pi.setType(usuario.getClass());

        request.addProperty(pi);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Tells ksoap2 to use the encoding style expected by .NET services.
        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);
        // Registers Usuario under the service namespace with its simple class name, so the
        // serializer can write the object as a complex type.
        envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);

        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
        try {
            transport.call(wsConfig.getMuralAcademicoListaAction(), envelope);
            // The response is one SoapObject whose children are the wall entries; each child is
            // read by property name below.
            SoapObject response = (SoapObject) envelope.getResponse();

            Mural mens;

            for (int i = 0; i < response.getPropertyCount(); i++) {
                SoapObject objSoap = (SoapObject) response.getProperty(i);

                // Id must parse as an integer; a missing property or a non-numeric Id throws into
                // the catch, and entries added before it stay in the list.
                mens = new Mural(Integer.parseInt(objSoap.getProperty("Id").toString()),
                        objSoap.getProperty("Titulo").toString(),
                        objSoap.getProperty("Texto").toString(),
                        objSoap.getProperty("DataPublicacao").toString(),
                        objSoap.getProperty("NomeAutor").toString(),
                        objSoap.getProperty("PerfilAutor").toString());
                muralLista.add(mens);
                resposta += mens.Titulo;
            }

        } catch (Exception e) {
            // Any failure, from transport to casting, ends the loop here; the task still reaches
            // onPostExecute and shows whatever was added.
            resposta = e.getMessage() + "FALHOU";
            e.printStackTrace();
        }
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            Log.i(TAG, "doInBackground");
            WebService();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "onPostExecute");
            // Runs on the UI thread after WebService returns, so the adapter sees the filled list.
            populateListView();
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i(TAG, "onProgressUpdate");
        }

    }

    private class MyListAdapter extends ArrayAdapter<Mural> {

        public MyListAdapter() {
            super(MuralAcademico.this, R.layout.activity_mural_item, muralLista);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                // Inflates a new row only when no recycled view is offered; a recycled row has
                // each field overwritten below.
                itemView = getLayoutInflater().inflate(R.layout.activity_mural_item, parent, false);
            }

            // Reads straight from muralLista by position, the same list passed to the superclass.
            Mural currentMensagem = muralLista.get(position);

            TextView tvTitulo = (TextView) itemView.findViewById(R.id.tv_mural_item_titulo);
            tvTitulo.setText(currentMensagem.Titulo);

            TextView tvTexto = (TextView) itemView.findViewById(R.id.tv_mural_item_texto);
            tvTexto.setText(currentMensagem.Texto);

            TextView tvData = (TextView) itemView.findViewById(R.id.tv_mural_item_data);
            tvData.setText(currentMensagem.DataPublicacao);

            return itemView;
        }
    }

}
