/*
 * Lists absence notifications for the session user. onCreate reads the user, sets the layout and
 * starts AsyncCallWS; its background step calls WebService, which posts the user in a SOAP request
 * and turns each returned record into a Mensagem with a parsed date, appending it to
 * mensagemLista. onPostExecute then binds MyListAdapter, which renders title, text and the date as
 * day/month/year. The list and the user are fields shared by the activity, the task and the
 * adapter.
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

public class NotificacaoFaltas extends Activity {

    /**
     * Set in the constructor, so mensagemLista exists before onCreate starts the task that appends
     * to it.
     */
    String TAG;
    ListView listView;
    String resposta;
    /**
     * Raw date text of the record being parsed; overwritten on each pass of the loop.
     */
    String dataMensagem;
    List<Mensagem> mensagemLista;
    Usuario usuario;

    public NotificacaoFaltas() {
        TAG = "Response";
        mensagemLista = new ArrayList<Mensagem>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Recupera o usuário da sessão
        SessionRepository sessao = new SessionRepository();
        // Read first because WebService sends this user as its only request parameter.
        usuario = sessao.getUsuario();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificacao_faltas);
        listView = (ListView) findViewById(R.id.lv_noti_falta_lista);
        AsyncCallWS task = new AsyncCallWS();
        // Network work goes to the background step; the list is bound only in onPostExecute.
        task.execute();

    }

    /**
     * Builds a title-only list, one string per Mensagem in order, and swaps it in as the list
     * view's adapter.
     */
    public void AtualizarLista() {
        ArrayList<String> titulos = new ArrayList<String>();
        for (int i = 0; i < mensagemLista.size(); i++) {
            Mensagem mensagem = mensagemLista.get(i);
            titulos.add(mensagem.Titulo);
        }

        String[] lista = titulos.toArray(new String[titulos.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, lista);
        listView.setAdapter(adapter);
    }

    private void populateListView() {
        ArrayAdapter<Mensagem> adapter = new MyListAdapter();
        ListView list = (ListView) findViewById(R.id.lv_noti_falta_lista);
        list.setAdapter(adapter);
    }

    public void WebService() {
        //Instância a configuração do WebService
        WebServiceConfig wsConfig = new WebServiceConfig();

        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getNotificacaoFaltaListaMethod());

        // The user is sent as one property named "usuario", typed by its runtime class.
        PropertyInfo pi = new PropertyInfo();
        pi.setName("usuario");
        pi.setValue(usuario);
        pi.setType(usuario.getClass());
        request.addProperty(pi);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // SOAP 1.1 envelope with .NET-style encoding, as the service is called.
        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);
        // Maps Usuario to its simple class name in the service namespace so ksoap2 can serialize
        // it.
        envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);
        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
        try {
            transport.call(wsConfig.getNotificacaoFaltaListaAction(), envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            Mensagem mens;
            Date data;

            for (int i = 0; i < response.getPropertyCount(); i++) {
                SoapObject objSoap = (SoapObject) response.getProperty(i);

                // Converte a data da mensagem; em caso de falha usa a data atual
                dataMensagem = objSoap.getProperty("DataMensagem").toString();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                try{
                    // Only the first ten characters are parsed, matching yyyy-MM-dd, so any time
                    // part after them is dropped; text shorter than ten characters throws
                    // StringIndexOutOfBoundsException, which this handler does not catch, so it
                    // ends the loop in the outer catch.
                    data = formatter.parse(dataMensagem.substring(0, 10));
                } catch (ParseException e) {
                    // An unparseable date falls back to the current moment instead of dropping the
                    // record.
                    data = new Date();
                }

                // Id must parse as an integer and every named property, Turma included, must be
                // present; otherwise the outer catch stops the loop and keeps the entries added so
                // far.
                mens = new Mensagem(Integer.parseInt(objSoap.getProperty("Id").toString()),
                        objSoap.getProperty("Titulo").toString(),
                        objSoap.getProperty("Texto").toString(),
                        data,
                        objSoap.getProperty("NomeAutor").toString(),
                        objSoap.getProperty("PerfilAutor").toString(),
                        objSoap.getProperty("Turma").toString());

                mensagemLista.add(mens);
                resposta += mens.Titulo;

            }

        } catch (Exception e) {
            // Failures of any kind end here; onPostExecute still runs and shows what was
            // collected.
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

    private class MyListAdapter extends ArrayAdapter<Mensagem> {

        public MyListAdapter() {
            // Backed by mensagemLista with the custom notification row layout.
            super(NotificacaoFaltas.this, R.layout.activity_notificacao_faltas_item, mensagemLista);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                // A new row is inflated only when no recycled view is given.
                itemView = getLayoutInflater().inflate(R.layout.activity_notificacao_faltas_item, parent, false);
            }

            Mensagem currentMensagem = mensagemLista.get(position);

            TextView tvTitulo = (TextView) itemView.findViewById(R.id.tv_noti_falta_item_titulo);
            tvTitulo.setText(currentMensagem.Titulo);

            TextView tvTexto = (TextView) itemView.findViewById(R.id.tv_noti_falta_item_texto);
            tvTexto.setText(currentMensagem.Texto);

            // The stored Date is formatted back as dd/MM/yyyy; a record whose date fell back shows
            // the day it was parsed.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            TextView tvData = (TextView) itemView.findViewById(R.id.tv_noti_falta_item_data);
            tvData.setText(df.format(currentMensagem.DataMensagem));

            return itemView;
        }
    }
}
