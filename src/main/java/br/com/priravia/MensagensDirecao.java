/*
 * Lists the messages the service returns for the session user and opens a reply screen for the one
 * tapped. onCreate starts AsyncCallWS, whose background step calls WebService to fill
 * mensagemLista over SOAP. onPostExecute then binds MyListAdapter to that list and registers the
 * click listener, so taps are handled only once the list is loaded. A tap stores the chosen
 * message through SessionRepository and then starts MensagensDirecaoResponder.
 */
package br.com.priravia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dao.SessionRepository;
import br.com.daldeto.Mensagem;
import br.com.daldeto.Usuario;
import br.com.daldeto.WebServiceConfig;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MensagensDirecao extends Activity {

    Usuario usuario;
    String TAG = "Response";
    /**
     * Filled by WebService on the background thread, then read by position by both the adapter and
     * the click handler, so a row's position is its index here.
     */
    List<Mensagem> mensagemLista = new ArrayList<Mensagem>();
    /**
     * Collects the titles that were read, or the exception message with FALHOU appended when the
     * call fails.
     */
    String resposta;
    /**
     * Raw DataMensagem text of the entry currently being parsed.
     */
    String dataMensagem;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SessionRepository sessao = new SessionRepository();
        usuario = sessao.getUsuario();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagens_direcao);

        listView = (ListView) findViewById(R.id.lv_mens_dire_lista);

        // No parameters are passed, since the task's doInBackground does not read params.
        AsyncCallWS task = new AsyncCallWS();
        task.execute();
    }



    /**
     * Shows only the titles, in mensagemLista order, using the platform's one-line row layout
     * instead of MyListAdapter.
     */
    public void AtualizarLista(){
        ArrayList<String> titulos = new ArrayList<String>();
        for(int i = 0; i<mensagemLista.size(); i++){
            Mensagem mensagem = mensagemLista.get(i);
            titulos.add(mensagem.Titulo);
        }
        String[] lista = titulos.toArray(new String[titulos.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, lista);
        listView.setAdapter(adapter);
    }

    private void populateListView() {
        ArrayAdapter<Mensagem> adapter = new MyListAdapter();
        ListView list = (ListView) findViewById(R.id.lv_mens_dire_lista);
        list.setAdapter(adapter);
    }

    private class MyListAdapter extends ArrayAdapter<Mensagem> {
        public MyListAdapter() {
            super(MensagensDirecao.this, R.layout.activity_mensagens_direcao_item, mensagemLista);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.activity_mensagens_direcao_item, parent, false);
            }

            // Busca a mensagem em posição
            Mensagem currentMensagem = mensagemLista.get(position);

            TextView tvTitulo = (TextView)itemView.findViewById(R.id.tv_mens_dire_item_titulo);
            tvTitulo.setText(currentMensagem.Titulo);

            TextView tvTexto = (TextView)itemView.findViewById(R.id.tv_mens_dire_item_texto);
            tvTexto.setText(currentMensagem.Texto);

            // Dates are shown day first: the date WebService parsed from the service's
            // year-month-day text is printed here as dd/MM/yyyy.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            TextView tvData = (TextView)itemView.findViewById(R.id.tv_mens_dire_item_data);
            tvData.setText(df.format(currentMensagem.DataMensagem));

            return itemView;
        }

    }


    private void registerClickCallback() {
        ListView list = (ListView) findViewById(R.id.lv_mens_dire_lista);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View viewClicked, int position, long id) {
                // The tapped position indexes mensagemLista directly and matches the row, because
                // the adapter shows that same list in order.
                Mensagem mensagem = mensagemLista.get(position);
                SessionRepository sessao = new SessionRepository();
                sessao.setMensagem(mensagem);
                IrResponder();
            }
        });
    }

    public void IrResponder(){
        Intent intent = new Intent(this, MensagensDirecaoResponder.class);
        // Starts the reply screen and waits for a result under request code 1.
        startActivityForResult(intent, 1);
    }

    public void WebService(){
        WebServiceConfig wsConfig = new WebServiceConfig();
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemDirecaoListaMethod());
        PropertyInfo pi = new PropertyInfo();
        pi.setName("usuario");
        pi.setValue(usuario);
        pi.setType(usuario.getClass());
        request.addProperty(pi);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        envelope.addMapping(wsConfig.getNamespace(),Usuario.class.getSimpleName(),Usuario.class);

        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
        try {
            transport.call(wsConfig.getMensagemDirecaoListaAction(), envelope);
            SoapObject response = (SoapObject)envelope.getResponse();

            SoapObject objSoap;
            Date data;

            for(int i = 0; i < response.getPropertyCount(); i++) {

                objSoap = (SoapObject) response.getProperty(i);

                dataMensagem = objSoap.getProperty("DataMensagem").toString();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    // Only the first ten characters are parsed as yyyy-MM-dd, so any time part is
                    // dropped. An unparseable value falls back to the current date and time, but a
                    // value shorter than ten characters throws in substring and ends the loop in
                    // the outer catch.
                    data =formatter.parse(dataMensagem.substring(0,10));
                } catch (ParseException e) {
                    data = new Date();
                }

                Mensagem mens = new Mensagem(
                        Integer.parseInt(objSoap.getProperty("Id").toString()),
                        objSoap.getProperty("Titulo").toString(),
                        objSoap.getProperty("Texto").toString(),
                        data,
                        objSoap.getProperty("NomeAutor").toString(),
                        objSoap.getProperty("PerfilAutor").toString(),
                        objSoap.getProperty("Turma").toString() );

                // Entries are appended, not replaced, so every call adds to what the list already
                // holds.
                mensagemLista.add(mens);
                resposta = resposta + mens.Titulo;
            }
        } catch (Exception e) {
            // Any failure, such as a missing property or a non-numeric Id, ends the loop here and
            // leaves the messages already added in the list.
            resposta = e.getMessage()+"FALHOU";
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
            // Binding and click registration wait until the background fetch has finished, so
            // clicks are handled only on loaded rows.
            populateListView();
            registerClickCallback();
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
}
