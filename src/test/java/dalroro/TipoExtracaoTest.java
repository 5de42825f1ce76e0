/*
 * Tests that drive the TipoExtracao form the way a user does, from the test thread, with every
 * Swing action run on the event thread. The form keeps its inputs and results in static fields, so
 * prepara resets them before each test, and the tests read them back after OK. Clicks go out with
 * invokeLater, so a modal warning or file chooser can open without blocking the test; clica polls
 * until the click ends or such a window shows. aviso then closes the warning and waits on the
 * latch that clica left in terminou. Private components are reached by reflection through campo.
 */
package dalroro;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import dalroro.TipoExtracao.ValoresTipoExtracao;

//Testes do formulário TipoExtracao, usado como um usuário faz (precisa de uma tela, por exemplo Xvfb)

@Timeout(60)
class TipoExtracaoTest {

	/**
	 * JUnit fills this field with a temporary directory and deletes it after the test.
	 */
	@TempDir
	Path pasta;	//Pasta temporária para os arquivos de importação

	private TipoExtracao dialogo;
	/**
	 * It starts at zero so that an await made before any click returns at once.
	 */
	private CountDownLatch terminou = new CountDownLatch(0);	//Marca o fim do último clique em botão

	/**
	 * Runnable cannot throw checked exceptions, so this lets the lambdas passed to tela call
	 * methods that throw.
	 */
	interface Acao {
		void executa() throws Exception;
	}

	/**
	 * The form keeps its state in static fields, so a choice left by one test would otherwise leak
	 * into the next; for example, a stale ESTADUAL would make OK succeed without a choice.
	 */
	@BeforeEach
	void prepara() {
		TipoExtracao.SorteioNumero = "00123";
		TipoExtracao.TipoExtracaoEscolhida = ValoresTipoExtracao.FALTA_ESCOLHER;
		TipoExtracao.CodigoMunicipio = null;
		TipoExtracao.NomeMunicipio = null;
		TipoExtracao.CodigoEspecial = null;
		TipoExtracao.DescricaoEspecial = null;
		TipoExtracao.ArquivoImportacaoExtracoes = null;
		TipoExtracao.InfoExtracoes = null;
	}

	@AfterEach
	void fecha() throws Exception {
		//Fecha também um aviso ou seletor que um teste com falha deixou aberto
		SwingUtilities.invokeLater(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	//Executa a ação na thread da tela e espera terminar
	private void tela(Acao acao) throws Exception {
		// invokeAndWait blocks until the action has run, and a checked exception is wrapped in a
		// RuntimeException so that it reaches the test as an InvocationTargetException and fails
		// it.
		SwingUtilities.invokeAndWait(() -> {
			try {
				acao.executa();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	//Cria e mostra o formulário, esperando o windowOpened
	private void abre() throws Exception {
		tela(() -> {
			dialogo = new TipoExtracao();
			dialogo.setVisible(true);
		});
		// The empty task joins the end of the event queue, so events posted while the dialog was
		// being shown, such as windowOpened, are handled before abre returns.
		tela(() -> {});
	}

	@SuppressWarnings("unchecked")
	private <T> T campo(String nome) throws Exception {
		// getDeclaredField sees only fields declared in TipoExtracao itself. The cast is
		// unchecked, so a wrong type shows up as a ClassCastException where the caller assigns the
		// result.
		Field f = TipoExtracao.class.getDeclaredField(nome);
		f.setAccessible(true);
		return (T) f.get(dialogo);
	}

	//Os RadioButtons reagem ao clique do mouse
	private void escolhe(String nomeRadio) throws Exception {
		Component b = campo(nomeRadio);
		// A single MOUSE_CLICKED at (5,5) is dispatched straight to the radio with no press or
		// release, so only click handlers react. doClick would not reach them.
		tela(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
	}

	//Clica no botão com o texto dado e espera o clique terminar ou uma janela modal abrir
	private void clica(String texto) throws Exception {
		AbstractButton b = botao(dialogo.getContentPane(), texto);
		// A fresh latch for each click is stored in terminou, so that aviso waits for this click
		// and not an older one.
		CountDownLatch fim = new CountDownLatch(1);
		terminou = fim;
		// invokeLater is used because the click may open a modal dialog whose show call does not
		// return until it closes, which would hang invokeAndWait. The finally block counts down
		// even if the handler throws.
		SwingUtilities.invokeLater(() -> {
			try {
				b.doClick();
			} finally {
				fim.countDown();
			}
		});
		// The loop polls every 20 ms and is bounded only by the class timeout of 60 seconds.
		while (fim.getCount() > 0 && janela(JOptionPane.class) == null && janela(JFileChooser.class) == null)
			Thread.sleep(20);
	}

	/**
	 * The search is depth first and returns the first button whose text matches exactly, or null
	 * when none does.
	 */
	private AbstractButton botao(Container c, String texto) {
		for (Component filho : c.getComponents()) {
			if (filho instanceof AbstractButton && texto.equals(((AbstractButton) filho).getText()))
				return (AbstractButton) filho;
			if (filho instanceof Container) {
				AbstractButton b = botao((Container) filho, texto);
				if (b != null) return b;
			}
		}
		return null;
	}

	//Janela modal aberta cujo conteúdo é do tipo dado
	private <T> T janela(Class<T> tipo) {
		// Window.getWindows also lists hidden windows, hence the isShowing test. Only the first
		// child of the content pane is checked, since that is where such dialogs put the option
		// pane or the chooser.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog) {
				Container c = ((JDialog) w).getContentPane();
				if (c.getComponentCount() > 0 && tipo.isInstance(c.getComponent(0))) return tipo.cast(c.getComponent(0));
			}
		return null;
	}

	//Lê e fecha o aviso aberto pelo último clique; null quando não houve aviso
	private String aviso() throws Exception {
		JOptionPane op = janela(JOptionPane.class);
		if (op == null) return null;
		// Setting the value makes the option pane's dialog close. Waiting on terminou then lets
		// the click handler finish, so the static fields it writes are in place before the test
		// reads them.
		tela(() -> op.setValue(JOptionPane.OK_OPTION));
		terminou.await();
		return (String) op.getMessage();
	}

	private List<String> itens(JComboBox<?> cb) {
		List<String> ret = new ArrayList<String>();
		// toString is used because the items in the name list are compared as text.
		for (int i = 0; i < cb.getItemCount(); i++) ret.add(cb.getItemAt(i).toString());
		return ret;
	}

	private File arquivo(String nome, String conteudo) throws Exception {
		return Files.writeString(pasta.resolve(nome), conteudo).toFile();
	}

	@Test
	void abreComListasDoRecursoEValoresEstaticos() throws Exception {
		TipoExtracao.TipoExtracaoEscolhida = ValoresTipoExtracao.ESPECIAL;
		TipoExtracao.CodigoMunicipio = "0004";
		TipoExtracao.CodigoEspecial = "0500";
		TipoExtracao.DescricaoEspecial = "Natal";
		TipoExtracao.ArquivoImportacaoExtracoes = "extracoes.csv";
		abre();

		JComboBox<?> codigo = campo("comboBox_CodigoMunicipio");
		JComboBox<?> nome = campo("comboBox_NomeMunicipio");
		// Both lists start with an empty item, and code and name are paired by index: 0004 sits at
		// index 4, as does Pelotas, which is why the preset code shows Pelotas.
		assertEquals(List.of("", "0001", "0002", "0003", "0004", "0005", "0006", "0007", "0008", "0009", "0010", "0011", "0012", "0013"), itens(codigo));
		assertEquals(List.of("", "Água Santa", "Alvorada", "Áurea", "Bagé", "Canoas", "Caxias do Sul", "Erechim", "Ijuí",
				"Passo Fundo", "Pelotas", "Porto Alegre", "Santa Maria", "Uruguaiana"), itens(nome));
		assertEquals("0004", codigo.getSelectedItem());
		assertEquals("Pelotas", nome.getSelectedItem().toString());
		assertEquals("0500", this.<JTextField>campo("textField_CodigoEspecial").getText());
		assertEquals("Natal", this.<JTextField>campo("textField_DescricaoEspecial").getText());
		assertEquals("extracoes.csv", this.<JTextField>campo("textField_ImportacaoExtracoes").getText());

		// With ESPECIAL preset, only the fields for the special draw are enabled, and the
		// municipal lists and the file button are not.
		assertTrue(this.<AbstractButton>campo("rdbtnExtracaoEspecial").isSelected());
		assertTrue(this.<JTextField>campo("textField_CodigoEspecial").isEnabled());
		assertTrue(this.<JTextField>campo("textField_DescricaoEspecial").isEnabled());
		assertFalse(codigo.isEnabled());
		assertFalse(nome.isEnabled());
		assertFalse(botao(dialogo.getContentPane(), "...").isEnabled());
	}

	@Test
	void estadualGuardaEscolhaEEscondeFormulario() throws Exception {
		abre();
		escolhe("rdbtnExtracaoEstadual");
		clica("OK");
		// aviso returns null without waiting, which is enough here because clica already waited
		// for the click to end.
		assertNull(aviso());
		assertEquals(ValoresTipoExtracao.ESTADUAL, TipoExtracao.TipoExtracaoEscolhida);
		assertFalse(dialogo.isVisible());
	}

	@Test
	void municipalAcertaCodigoENomeEGuardaOsDois() throws Exception {
		abre();
		escolhe("rdbtnExtracaoMunicipal");
		clica("OK");
		assertEquals("Faltou escolher o Município para a Extração Municipal!", aviso());
		assertNull(TipoExtracao.CodigoMunicipio);
		assertEquals(ValoresTipoExtracao.FALTA_ESCOLHER, TipoExtracao.TipoExtracaoEscolhida);

		//Escolhendo o nome na lista
		JComboBox<?> codigo = campo("comboBox_CodigoMunicipio");
		JComboBox<?> nome = campo("comboBox_NomeMunicipio");
		tela(() -> {
			// The name is picked with the popup open, as it is when chosen from the list.
			nome.setPopupVisible(true);
			nome.setSelectedIndex(itens(nome).indexOf("Pelotas"));
			nome.setPopupVisible(false);
		});
		assertEquals("0004", codigo.getSelectedItem());

		//Digitando o código
		tela(() -> {
			JTextComponent tc = (JTextComponent) codigo.getEditor().getEditorComponent();
			tc.setText("0007");
			// The text is set and then a key release is sent, as typing does. The name list then
			// follows to Ijuí, the name at the same index as 0007.
			tc.dispatchEvent(new KeyEvent(tc, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_7, '7'));
		});
		assertEquals("Ijuí", nome.getSelectedItem().toString());

		clica("OK");
		assertNull(aviso());
		assertEquals("0007", TipoExtracao.CodigoMunicipio);
		assertEquals("Ijuí", TipoExtracao.NomeMunicipio);
		assertEquals(ValoresTipoExtracao.MUNICIPAL, TipoExtracao.TipoExtracaoEscolhida);
	}

	@Test
	void especialRecusaCodigosEDescricaoInvalidosEGuardaParValido() throws Exception {
		abre();
		escolhe("rdbtnExtracaoEspecial");
		JTextField codigo = campo("textField_CodigoEspecial");
		JTextField descricao = campo("textField_DescricaoEspecial");

		// The checks are met in this order: a zero code, a code that equals a municipality code
		// (0004 is in the list), and then a missing description.
		tela(() -> codigo.setText("0000"));
		clica("OK");
		assertEquals("O Código da Extração Especial não pode ter valor 0!", aviso());
		tela(() -> codigo.setText("0004"));
		clica("OK");
		assertEquals("O Código da Extração Especial não pode ser igual a um Código de Município!", aviso());
		tela(() -> codigo.setText("0500"));
		clica("OK");
		assertEquals("Faltou preencher o campo de Descrição da Extração Especial!", aviso());
		assertEquals(ValoresTipoExtracao.FALTA_ESCOLHER, TipoExtracao.TipoExtracaoEscolhida);

		//A descrição aceita no máximo 60 caracteres
		String sessenta = "d".repeat(60);
		tela(() -> {
			descricao.setText(sessenta);
			// One more character inserted into a field that already holds 60 leaves its text
			// unchanged.
			descricao.getDocument().insertString(60, "x", null);
		});
		assertEquals(sessenta, descricao.getText());

		// The surrounding spaces do not reach the static field: " Natal " is stored as "Natal".
		tela(() -> descricao.setText(" Natal "));
		clica("OK");
		assertNull(aviso());
		assertEquals("0500", TipoExtracao.CodigoEspecial);
		assertEquals("Natal", TipoExtracao.DescricaoEspecial);
		assertEquals(ValoresTipoExtracao.ESPECIAL, TipoExtracao.TipoExtracaoEscolhida);
	}

	@Test
	void importacaoEscolheArquivoPeloSeletorELeExtracoes() throws Exception {
		abre();
		escolhe("rdbtnImportacaoExtracoes");
		clica("OK");
		assertEquals("Faltou fornecer o nome do arquivo de importação das extrações!", aviso());

		// Fields are draw;extraction;tickets;prizes plus a description for a special draw.
		// Extraction 0 becomes the state draw, 4 becomes Pelotas (code 0004) and 500 becomes a
		// special draw. Draw 123 matches the form's draw 00123.
		File bom = arquivo("NFG_PARAMETROS_SORTEIO_00123_a.csv", "123;0;1000;10\n123;4;500;5\n123;500;300;3;Natal\n");
		clica("...");
		JFileChooser fc = janela(JFileChooser.class);
		// The first filter accepts a file named for draw 00123 and rejects one named for draw
		// 00999.
		FileFilter filtro = fc.getChoosableFileFilters()[0];
		assertTrue(filtro.accept(bom));
		assertFalse(filtro.accept(pasta.resolve("NFG_PARAMETROS_SORTEIO_00999_a.csv").toFile()));
		tela(() -> {
			fc.setSelectedFile(bom);
			fc.approveSelection();
		});
		// approveSelection closes the chooser. The await lets the handler of the "..." click
		// finish writing the absolute path into the field.
		terminou.await();
		assertEquals(bom.getAbsolutePath(), this.<JTextField>campo("textField_ImportacaoExtracoes").getText());

		clica("OK");
		assertNull(aviso());
		assertEquals(ValoresTipoExtracao.IMPORTADA, TipoExtracao.TipoExtracaoEscolhida);
		assertEquals(3, TipoExtracao.InfoExtracoes.size());
		TipoExtracao.InfoUmaExtracao estadual = TipoExtracao.InfoExtracoes.get(0);
		TipoExtracao.InfoUmaExtracao municipal = TipoExtracao.InfoExtracoes.get(1);
		TipoExtracao.InfoUmaExtracao especial = TipoExtracao.InfoExtracoes.get(2);
		assertEquals(ValoresTipoExtracao.ESTADUAL, estadual.TipoExtracao);
		assertEquals("Extração Estadual", estadual.NomeExtracao);
		assertEquals(ValoresTipoExtracao.MUNICIPAL, municipal.TipoExtracao);
		assertEquals("Extração de Pelotas", municipal.NomeExtracao);
		assertEquals("Pelotas", municipal.NomeMunicipio);
		assertEquals(ValoresTipoExtracao.ESPECIAL, especial.TipoExtracao);
		assertEquals("Natal", especial.DescricaoEspecial);
		assertEquals(300, especial.NumBilhetes);
		assertEquals(3, especial.NumPremios);
	}

	@Test
	void arquivoDeImportacaoComErroDaMensagemPropria() throws Exception {
		abre();
		// Each row pairs the file content with a fragment of the expected MsgErro. For example, 11
		// prizes for 10 tickets is refused, and a description of 61 characters exceeds the limit
		// of 60.
		String[][] casos = {
			{ "123;0;1000\n", "a quantidade de campos está incorreta!" },
			{ "123; ;1000;10\n", "o campo 2 está vazio!" },
			{ "123;0;1x00;10\n", "o campo 3 possui caracteres inválidos!" },
			{ "0;0;1000;10\n", "o número do sorteio é incorreto! 0" },
			{ "124;0;1000;10\n", "contém o número do sorteio 00124 e deveria ser 00123!" },
			{ "123;10000;1000;10\n", "o número da extração é incorreto! 10000" },
			{ "123;0;1000;10\n123;0;900;9\n", "o número da extração está duplicado! 0" },
			{ "123;0;200000001;10\n", "o número de bilhetes é incorreto! 200000001" },
			{ "123;0;1000;0\n", "o número de prêmios é incorreto! 0" },
			{ "123;0;10;11\n", "o número de prêmios é incorreto! 11" },
			{ "123;500;1000;10\n", "está faltando a descrição da Extração Especial 500!" },
			{ "123;500;1000;10;" + "d".repeat(61) + "\n", "possui 61 caracteres mas o máximo é 60!" },
		};
		for (String[] caso : casos) {
			TipoExtracao.ArquivoImportacaoExtracoes = arquivo("NFG_PARAMETROS_SORTEIO_00123_e.csv", caso[0]).getPath();
			// LerArquivoExtracoes is called directly on the test thread. Each case overwrites the
			// same file name, and a false result leaves the reason in MsgErro.
			assertFalse(dialogo.LerArquivoExtracoes(), caso[0]);
			String msg = campo("MsgErro");
			assertTrue(msg.contains(caso[1]), msg);
		}

		//Dois sorteios no mesmo arquivo, quando não foi pedido um sorteio em particular
		TipoExtracao.SorteioNumero = "00000";
		TipoExtracao.ArquivoImportacaoExtracoes = arquivo("NFG_PARAMETROS_SORTEIO_x.csv", "123;0;1000;10\n124;4;10;1\n").getPath();
		assertFalse(dialogo.LerArquivoExtracoes());
		assertTrue(this.<String>campo("MsgErro").contains("o número do sorteio é incorreto! 124 e deveria ser 123."));

		// A file that does not exist yields the read error message, not a validation message.
		TipoExtracao.ArquivoImportacaoExtracoes = pasta.resolve("nao_existe.csv").toString();
		assertFalse(dialogo.LerArquivoExtracoes());
		assertTrue(this.<String>campo("MsgErro").startsWith("Deu erro de leitura no arquivo"));
	}

	/**
	 * OK without a choice warns and keeps the form open. Cancel hides it and leaves
	 * FALTA_ESCOLHER, even though the state radio had been chosen.
	 */
	@Test
	void okSemEscolhaAvisaECancelarMantemEscolhaAnterior() throws Exception {
		abre();
		clica("OK");
		assertEquals("Faltou escolher o tipo de extração!", aviso());
		assertTrue(dialogo.isVisible());

		escolhe("rdbtnExtracaoEstadual");
		clica("Cancelar");
		assertNull(aviso());
		assertFalse(dialogo.isVisible());
		assertEquals(ValoresTipoExtracao.FALTA_ESCOLHER, TipoExtracao.TipoExtracaoEscolhida);
	}
}
