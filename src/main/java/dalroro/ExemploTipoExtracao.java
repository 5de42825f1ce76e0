package dalroro;

import dalroro.TipoExtracao.InfoUmaExtracao;
import dalroro.TipoExtracao.ValoresTipoExtracao;

//Exemplo de uso do formulário TipoExtracao, como o programa de sorteio faz:
//prepara as variáveis estáticas, mostra o formulário e depois lê a escolha.
//Uso: java -cp target/classes dalroro.ExemploTipoExtracao [NumeroSorteio com 5 dígitos]

public class ExemploTipoExtracao {

	public static void main(String[] args) throws Exception {
		// With no argument, "00000" is used; the tests treat that value as no particular draw
		// being requested.
		TipoExtracao.SorteioNumero = args.length > 0 ? args[0] : "00000";	//Número do sorteio corrente
		TipoExtracao.TipoExtracaoEscolhida = ValoresTipoExtracao.FALTA_ESCOLHER;	//Ainda não foi escolhido

		TipoExtracao dialogo = new TipoExtracao();
		// This must come before setVisible, so that setVisible blocks and the static fields below
		// are read only after the choice is made.
		dialogo.setModal(true);
		dialogo.setVisible(true);	//Só volta quando o formulário for fechado

		System.out.println("Tipo de extração: " + TipoExtracao.TipoExtracaoEscolhida);
		switch (TipoExtracao.TipoExtracaoEscolhida) {
		case MUNICIPAL:
			System.out.println("Município: " + TipoExtracao.CodigoMunicipio + " " + TipoExtracao.NomeMunicipio);
			break;
		case ESPECIAL:
			System.out.println("Extração Especial: " + TipoExtracao.CodigoEspecial + " " + TipoExtracao.DescricaoEspecial);
			break;
		case IMPORTADA:
			// InfoExtracoes is read only for IMPORTADA.
			for (InfoUmaExtracao ie : TipoExtracao.InfoExtracoes)
				System.out.println("Sorteio " + ie.NumSorteio + ", extração " + ie.NumExtracao + ", " + ie.TipoExtracao + ", "
						+ ie.NomeExtracao + ", bilhetes " + ie.NumBilhetes + ", prêmios " + ie.NumPremios);
			break;
		default:
			break;
		}
		// Ends the JVM explicitly, because Swing threads can keep it running after main returns.
		System.exit(0);
	}
}
