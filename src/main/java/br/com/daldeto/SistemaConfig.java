package br.com.daldeto;

/**
 * Holds one setting, LoginEmpresa, which starts as the literal "Empresa" in each instance.
 */
public class SistemaConfig {

	public String LoginEmpresa = "Empresa";

	public SistemaConfig() {

	}

}
