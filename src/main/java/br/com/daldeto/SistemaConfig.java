package br.com.daldeto;

public class SistemaConfig {

	public String LogimEmpresa = "Empresa";

	public SistemaConfig() {

	}

}
