/*
 * Tests of the main window's jobs, mostly without the window itself. Helpers build a FileParser
 * for a path, a NeuralNet whose observer adds each reported error to the shared errors list, and
 * temporary input files. Loading a file and the settings test change NeuralNet's static
 * parameters, so each test instance records them when it is built and restoreParameters puts them
 * back. The window tests reach private fields and handlers by reflection, while a helper thread
 * answers the modal file dialog. The last test runs this class's main in a child JVM.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the main window, through the classes as GUI joins them: FileParser reads the file,
 * NeuralNet is built from its layers and learns its training set, Parametry edits the statics.
 * The window tests need a display (xvfb-run on a machine without one).
 */
public class JobsTest {

  /**
   * Resolved against the working directory; it holds a 2-3-1 net with four training rows.
   */
  private static final String EXAMPLE = "examples/xor.txt";
  /**
   * Same order as the output of parameters(), and index for index with the bad array in the
   * settings test.
   */
  private static final String[] FIELDS = {"nyField", "miField", "maxErrorField", "repSetField",
      "repItemField", "minWeightField", "maxWeightField", "slopeField"};

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Read when JUnit builds the instance for a test, so these hold the values found before that
   * test; the order matches setParameters.
   */
  private final double[] savedDoubles = {NeuralNet.ny, NeuralNet.mi, NeuralNet.maxError,
      NeuralNet.minWeight, NeuralNet.maxWeight, NeuralNet.slope};
  private final int[] savedInts = {NeuralNet.repSet, NeuralNet.repItem};
  private final List<Float> errors = new ArrayList<Float>();
  private Parametry parametry;

  @After
  public void restoreParameters() {
    // Only the settings test opens a Parametry window.
    if (parametry != null) {
      parametry.dispose();
    }
    // Without this, statics set by one test would carry into later tests.
    setParameters(savedDoubles, savedInts);
  }

  private FileParser parser(String fileName) {
    FileParser parser = new FileParser();
    parser.setFileName(fileName);
    return parser;
  }

  private NeuralNet net(int[] layers) {
    // Every notification's argument is cast to Float before it is recorded.
    NeuralNet net = new NeuralNet((o, arg) -> errors.add((Float) arg));
    // Each net here is built and then given weights, in that order.
    net.createNet(layers);
    net.initialize();
    return net;
  }

  private String write(String text) throws IOException {
    // A unique empty file, which the rule deletes after the test.
    File file = folder.newFile();
    try (FileWriter out = new FileWriter(file)) {
      out.write(text);
    }
    return file.getPath();
  }

  /**
   * Row i holds the outputs for training input i.
   */
  private double[][] outputs(NeuralNet net, Vector ins) {
    double[][] outs = new double[ins.size()][];
    for (int i = 0; i < ins.size(); i++) {
      outs[i] = net.run((double[]) ins.get(i));
    }
    return outs;
  }

  /**
   * d is ny, mi, maxError, minWeight, maxWeight, slope; n is repSet, repItem.
   */
  private static void setParameters(double[] d, int[] n) {
    NeuralNet.ny = d[0];
    NeuralNet.mi = d[1];
    NeuralNet.maxError = d[2];
    NeuralNet.minWeight = d[3];
    NeuralNet.maxWeight = d[4];
    NeuralNet.slope = d[5];
    NeuralNet.repSet = n[0];
    NeuralNet.repItem = n[1];
  }

  /**
   * Printed in the form's field order, so setParameters({0.1,0.2,0.003,0.4,0.5,1.5},{600,7}) gives
   * "0.1 0.2 0.003 600 7 0.4 0.5 1.5".
   */
  private static String parameters() {
    return NeuralNet.ny + " " + NeuralNet.mi + " " + NeuralNet.maxError + " " + NeuralNet.repSet
        + " " + NeuralNet.repItem + " " + NeuralNet.minWeight + " " + NeuralNet.maxWeight + " "
        + NeuralNet.slope;
  }

  private static Object field(Object owner, String name) throws Exception {
    // Only fields declared in the owner's own class are found, not inherited ones.
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  private void type(String field, String text) throws Exception {
    ((TextField) field(parametry, field)).setText(text);
  }

  @Test
  public void loadReadsLayersTrainingSetAndParameters() {
    FileParser parser = parser(EXAMPLE);
    assertArrayEquals(new int[] {2, 3, 1}, parser.getNeuronsCounts());
    Vector ins = parser.getTrainIns();
    Vector outs = parser.getTrainOuts();
    assertEquals(4, ins.size());
    assertEquals(4, outs.size());
    assertArrayEquals(new double[] {0, 1}, (double[]) ins.get(1), 0);
    assertArrayEquals(new double[] {1}, (double[]) outs.get(1), 0);
    assertArrayEquals(new double[] {1, 1}, (double[]) ins.get(3), 0);
    assertArrayEquals(new double[] {0}, (double[]) outs.get(3), 0);
    // Reading the file also set the static parameters.
    assertEquals("0.5 0.97 0.01 10000 1 0.3 2.0 0.75", parameters());
  }

  @Test
  public void loadRejectsBadLayersBadTrainingLinesAndMissingFiles() throws IOException {
    // A non-numeric layer count, a bad training line and a missing file each leave no layer
    // counts.
    assertNull(parser(write("Vrstva: 2, x\n")).getNeuronsCounts());
    assertNull(parser(write("Vrstva: 2, 1\nx0,1,1>1\n")).getNeuronsCounts());
    assertNull(parser(folder.getRoot() + "/missing.txt").getNeuronsCounts());
  }

  /** Soubor in the window: each file is picked in the window's own file dialog. */
  @Test
  public void loadInTheWindowOfABadFileAfterAGoodOneDisablesLearnComputeAndReset()
      throws Exception {
    GUI gui = new GUI();
    Method load = GUI.class.getDeclaredMethod("fileButton_actionPerformed", ActionEvent.class);
    load.setAccessible(true);
    // The test thread blocks in the dialog, so the helper thread must know which thread to watch.
    Thread loading = Thread.currentThread();
    String[] files = {new File(EXAMPLE).getAbsolutePath(), write("Vrstva: 2, x\n")};
    try {
      for (int i = 0; i < files.length; i++) {
        File file = new File(files[i]);
        new Thread(() -> pick(loading, file)).start();
        // The handler returns true only for the good first file.
        assertEquals(i == 0, load.invoke(gui, (ActionEvent) null));
        for (String button : new String[] {"ucitButton", "vypocetButton", "resetButton"}) {
          assertEquals(button, i == 0, ((Button) field(gui, button)).isEnabled());
        }
      }
    } finally {
      gui.dispose();
    }
  }

  /** Waits until the shown file dialog holds the loader: one hidden sooner never frees it. */
  private static void pick(Thread loading, File file) {
    // Polls the loader's stack until it is inside the dialog's modal wait.
    while (!Arrays.toString(loading.getStackTrace()).contains("WaitDispatchSupport.enter")) {
      Thread.yield();
    }
    // Setting the directory and name and then hiding the dialog ends its wait with that file
    // chosen.
    for (Window w : Window.getWindows()) {
      if (w instanceof FileDialog && w.isShowing()) {
        ((FileDialog) w).setDirectory(file.getParent() + File.separator);
        ((FileDialog) w).setFile(file.getName());
        w.setVisible(false);
      }
    }
  }

  @Test
  public void learnReachesTheTrainingOutputs() {
    FileParser parser = parser(EXAMPLE);
    NeuralNet net = net(parser.getNeuronsCounts());
    assertTrue(net.learning(parser.getTrainIns(), parser.getTrainOuts()));
    // Requires at least one reported error, and the last must be below the first.
    assertTrue(errors.get(errors.size() - 1) < errors.get(0));
    double[][] outs = outputs(net, parser.getTrainIns());
    for (int i = 0; i < outs.length; i++) {
      // Only the side of 0.5 has to match, not the exact value.
      assertEquals(((double[]) parser.getTrainOuts().get(i))[0] > 0.5, outs[i][0] > 0.5);
    }
  }

  @Test
  public void stopEndsLearningBeforeAnyPass() {
    FileParser parser = parser(EXAMPLE);
    NeuralNet net = net(parser.getNeuronsCounts());
    double[][] before = outputs(net, parser.getTrainIns());
    // Set before learning starts, so learning returns false without reporting an error or changing
    // a weight.
    net.setEndLearning(true);
    assertFalse(net.learning(parser.getTrainIns(), parser.getTrainOuts()));
    assertTrue(errors.isEmpty());
    assertArrayEquals(before, outputs(net, parser.getTrainIns()));
  }

  @Test
  public void computeGivesOneValueInZeroToOnePerOutputNeuron() {
    // A 2-3-2 net gives two outputs, each strictly between 0 and 1.
    double[] outs = net(new int[] {2, 3, 2}).run(new double[] {0.5, 1});
    assertEquals(2, outs.length);
    for (double out : outs) {
      assertTrue(out > 0 && out < 1);
    }
  }

  @Test
  public void resetReplacesTheTrainedWeights() {
    FileParser parser = parser(EXAMPLE);
    NeuralNet net = net(parser.getNeuronsCounts());
    net.learning(parser.getTrainIns(), parser.getTrainOuts());
    double[][] trained = outputs(net, parser.getTrainIns());
    // Fresh weights must move every output by more than 1e-9.
    net.initialize();
    double[][] fresh = outputs(net, parser.getTrainIns());
    for (int i = 0; i < trained.length; i++) {
      assertNotEquals(trained[i][0], fresh[i][0], 1e-9);
    }
  }

  /** Refresh shows the values, an edit and OK apply all eight; one bad field applies none. */
  @Test
  public void settingsOkAppliesAllFieldsAndABadFieldChangesNone() throws Exception {
    // Refresh copies these values into the form, and repSet is then edited to 900.
    setParameters(new double[] {0.1, 0.2, 0.003, 0.4, 0.5, 1.5}, new int[] {600, 7});
    parametry = new Parametry(null);
    parametry.refresh();
    type("repSetField", "900");
    // The statics are put back, so the expected string proves that OK wrote all eight values from
    // the form.
    setParameters(savedDoubles, savedInts);
    assertTrue(parametry.okButtonAction(null));
    assertEquals("0.1 0.2 0.003 900 7 0.4 0.5 1.5", parameters());

    String applied = parameters();
    // repSet gets a decimal, and every other field gets empty text.
    String[] bad = {"", "", "", "1000.0", "", "", "", ""};
    for (int i = 0; i < FIELDS.length; i++) {
      // Each round starts from the applied values, adds a valid ny edit and then spoils one field;
      // failing leaves even ny unchanged. For nyField the empty text replaces 0.9.
      parametry.refresh();
      type("nyField", "0.9");
      type(FIELDS[i], bad[i]);
      assertFalse(FIELDS[i], parametry.okButtonAction(null));
      assertEquals(FIELDS[i], applied, parameters());
    }
  }

  /** Runs in its own JVM, since closing the main window ends the program. */
  @Test
  public void mainWindowOpensAndClosingItExits() throws Exception {
    // The same java binary and classpath, running JobsTest.main; inheritIO shows the child's
    // output.
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), JobsTest.class.getName())
        .inheritIO().start();
    // The 60 second limit exceeds the child's 30 second fallback.
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
  }

  /** The child of mainWindowOpensAndClosingItExits: exits 0 only through the window's own close. */
  public static void main(String[] args) throws Exception {
    GUI.main(args);
    Frame[] frames = Frame.getFrames();
    // Exit 2 unless exactly one frame is showing with the expected title.
    if (frames.length != 1 || !frames[0].isShowing()
        || !frames[0].getTitle().equals("Neuronova sit")) {
      System.exit(2);
    }
    // The parent expects exit code 0, which only the window's own close handler can give.
    frames[0].dispatchEvent(new WindowEvent(frames[0], WindowEvent.WINDOW_CLOSING));
    Thread.sleep(30000);
    // Reached only if closing the window did not end the JVM within 30 seconds.
    System.exit(3);
  }
}
