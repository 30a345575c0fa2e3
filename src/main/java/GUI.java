/*
 * Provides an AWT window for loading a network file, training the net, computing outputs for typed
 * inputs and re-randomizing the weights. The file button feeds a path to FileParser, whose layer
 * sizes build and initialize the NeuralNet. The learn button runs NeuralNet.learning on a separate
 * thread over the parser's training vectors, and pressing it again sets the net's end-learning
 * flag. The Observer given to NeuralNet receives an error value with each notification, shows it
 * and counts repetitions. Compute, learn and reset stay disabled until a file with a valid
 * topology loads. The settings button hides this window and shows a Parametry window built with
 * this frame.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

public class GUI extends Frame {
  private Label chybaValLabel = new Label();
  private TextField vstupField = new TextField();
  private Label vystupLabel = new Label();
  private TextField vystupField = new TextField();
  private Label chybaLabel = new Label();
  private Label opakLabel = new Label();
  private Label opakValLabel = new Label();
  private Label vstupLabel = new Label();
  private Button fileButton = new Button();
  private Button ucitButton = new Button();
  private Button vypocetButton = new Button();
  private Button resetButton = new Button();
  private Button settingButton = new Button();
  private Label messageLabel = new Label();
  /**
   * Created on the first settings click and reused afterwards.
   */
  private Parametry parametry;

  /**
   * Counts observer notifications since the last successful load or reset, and is shown in
   * opakValLabel.
   */
  private int opakovani = 0;
  private FileParser parser;
  private NeuralNet net;
  /**
   * True while the learning thread runs, so the learn button interrupts instead of starting a
   * second run; the worker thread clears it when learning returns.
   */
  private boolean isLearning = false;
  private int[] neuronsCounts;

  private void showError(String s) {
    chybaValLabel.setText(s);
  }

  private void showRepeat() {
    opakValLabel.setText(new Integer(opakovani).toString());
  }

  private void showBadMsg(String s) {
    messageLabel.setText(s);
    messageLabel.setForeground(Color.red);
  }

  private void showGoodMsg(String s) {
    messageLabel.setText(s);
    messageLabel.setForeground(Color.green);
  }

  private void frameInit() {
    // With no layout manager, every component is placed only by its absolute bounds, so moving one
    // means editing its rectangle.
    this.setLayout(null);
    vstupLabel.setText("Vstupy");
    vstupLabel.setBounds(new Rectangle(10, 40, 70, 25));
    vstupField.setBounds(new Rectangle(10, 70, 270, 25));
    vystupLabel.setBounds(new Rectangle(10, 100, 70, 25));
    vystupLabel.setText("Vystupy");
    vystupField.setBounds(new Rectangle(10, 130, 270, 25));
    // Read-only because only showOutputs fills it with computed results.
    vystupField.setEditable(false);
    chybaLabel.setBounds(new Rectangle(10, 190, 140, 25));
    chybaLabel.setText("Chyba site");
    chybaValLabel.setBounds(new Rectangle(160, 190, 150, 25));

    chybaValLabel.setText("");
    opakLabel.setText("Opakovani mnoziny");
    opakLabel.setBounds(new Rectangle(10, 220, 140, 25));
    opakValLabel.setText("0");
    opakValLabel.setBounds(new Rectangle(160, 220, 150, 25));
    fileButton.setBounds(new Rectangle(315, 40, 120, 25));
    fileButton.setLabel("Soubor");
    fileButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fileButton_actionPerformed(e);
      }
    });
    ucitButton.setLabel("Ucit");
    // Learn, compute and reset start disabled; setOnlyFile enables them once a file with a valid
    // topology has loaded.
    ucitButton.setEnabled(false);
    ucitButton.setBounds(new Rectangle(315, 70, 120, 25));
    ucitButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ucitButton_actionPerformed(e);
      }
    });
    vypocetButton.setLabel("Vypocet");
    vypocetButton.setEnabled(false);
    vypocetButton.setBounds(new Rectangle(315, 100, 120, 25));
    vypocetButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        vypocetButtonAction(e);
      }
    });
    resetButton.setLabel("Reset site");
    resetButton.setEnabled(false);
    resetButton.setBounds(new Rectangle(315, 130, 120, 25));
    resetButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        resetButtonAction(e);
      }
    });
    settingButton.setLabel("Nastaveni");
    settingButton.setEnabled(true);
    settingButton.setBounds(new Rectangle(315, 160, 120, 25));
    settingButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        settingButtonAction(e);
      }
    });
    messageLabel.setBounds(new Rectangle(10, 250, 435, 25));
    this.setResizable(false);
    this.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            wClosed(e);
          }
        });
    this.setBounds(new Rectangle(100, 100, 455, 290));
    this.add(vstupField, null);
    this.add(vstupLabel, null);
    this.add(vystupLabel, null);
    this.add(vystupField, null);
    this.add(chybaLabel, null);
    this.add(opakLabel, null);
    this.add(chybaValLabel, null);
    this.add(opakValLabel, null);
    this.add(vypocetButton, null);
    this.add(fileButton, null);
    this.add(ucitButton, null);
    this.add(resetButton, null);
    this.add(settingButton, null);
    this.add(messageLabel, null);
    this.show();
  }

  final void wClosed(WindowEvent e) {
    // Ending the JVM also stops a learning thread that is still running.
    System.exit(0);
  }

  /**
   * Cancelling leaves everything unchanged. A valid file rebuilds and re-randomizes the net and
   * zeroes the counter. A bad topology leaves the parser without layers, so learn, compute and
   * reset are disabled until a valid file is loaded.
   */
  private boolean fileButton_actionPerformed(ActionEvent e){
    showGoodMsg("");
    // FileDialog is modal, so show blocks until the user picks a file or cancels; a null file name
    // means cancel.
    FileDialog dialog = new FileDialog(this, "Jmeno souboru site");
    dialog.show();
    if(dialog.getFile() != null){
      if(dialog.getDirectory() != null){
        parser.setFileName(dialog.getDirectory() + dialog.getFile());
      }
      else{
        // With no directory reported, the bare name is opened relative to the working directory.
        parser.setFileName(dialog.getFile());
      }
      // setFileName cleared the parsed flag, so this call reads and parses the newly chosen file.
      neuronsCounts = parser.getNeuronsCounts();
      if(neuronsCounts != null){
        net.createNet(neuronsCounts);
        net.initialize();
        // The counter is zeroed because the new net starts with fresh random weights.
        setOnlyFile(true);
        showError("");
        opakovani = 0;
        showRepeat();
      }
      else{
        setOnlyFile(false);
        showBadMsg("Spatna specifikace topologie site.");
        return false;
      }
      return true;
    }
    return false;
  }

  private void setOnlyFile(boolean b){
    vypocetButton.setEnabled(b);
    ucitButton.setEnabled(b);
    resetButton.setEnabled(b);
  }

  private void learning(){
    isLearning = true;
    // The flag is cleared first so that a stop request left over from an earlier run does not end
    // this one at once.
    net.setEndLearning(false);
    showGoodMsg("Ucim se...");
    // Every other button is disabled and learn becomes "Prerusit", so the only action during
    // training is interrupting it.
    ucitButton.setLabel("Prerusit");
    fileButton.setEnabled(false);
    vypocetButton.setEnabled(false);
    resetButton.setEnabled(false);
    Runnable r = new Runnable(){
      public void run(){
        // The file was already parsed when it was loaded, so these getters return the stored
        // samples without rereading the file.
        net.learning(parser.getTrainIns(), parser.getTrainOuts());
        showGoodMsg("");
        // The worker restores the labels and buttons itself once learning returns, whether it
        // finished or was interrupted.
        ucitButton.setLabel("Ucit");
        fileButton.setEnabled(true);
        vypocetButton.setEnabled(true);
        resetButton.setEnabled(true);
        isLearning = false;
      }
    };
    new Thread(r).start();
  }

  private void ucitButton_actionPerformed(ActionEvent e) {
    showGoodMsg("");
    if(isLearning){
      //zastavim ucici cyklus hodnota set EndLearning nastavi podminku pro break ucici cykly
      net.setEndLearning(true);
      // Only the flag is set here; the running thread resets the buttons when it notices the flag
      // and returns.
      return;
    }
    learning();
  }

  private double[] parseInputs(){
    StringTokenizer t;
    int n;
    double[] ins;
    // Layer sizes are fetched again to get the input count; null means no valid file has loaded.
    neuronsCounts = parser.getNeuronsCounts();
    if(neuronsCounts == null){
      return null;
    }
    // With two inputs, "0.5, 1" gives {0.5, 1.0}, while "0.5" or "a, 1" returns null.
    t = new StringTokenizer(vstupField.getText(), ",");
    n = neuronsCounts[0];
    if(t.countTokens() != n){
      return null;
    }
    ins = new double[n];
    try{
      for(int i = 0; i < n; i++){
        ins[i] = (new Double(t.nextToken().trim())).doubleValue();
      }
    }
    catch(NumberFormatException e){
      return null;
    }
    return ins;
  }

  boolean showOutputs(double[] outs){
    // An empty output array leaves the field unchanged.
    if(outs.length == 0){
      return false;
    }
    // Converting to Float shortens the printed digits; for example 0.123456789 shows as
    // 0.12345679.
    String s = new Float(outs[0]).toString();
    for(int i = 1; i < outs.length; i++){
      s += ", " + new Float(outs[i]).toString();
    }
    vystupField.setText(s);
    return true;
  }

  void vypocetButtonAction(ActionEvent e) {
    double[] ins;

    showGoodMsg("");
    if((ins = parseInputs()) != null){
      showOutputs(net.run(ins));
    }
    else{
      showBadMsg("Spatne zadany vstupy");
    }
  }

  void resetButtonAction(ActionEvent e) {
    showGoodMsg("");
    // Only the weights are re-randomized; the topology and the training data stay as loaded.
    net.initialize();
    opakovani = 0;
    showRepeat();
  }

  void settingButtonAction(ActionEvent e) {
    showGoodMsg("");
    if(parametry == null){
      parametry = new Parametry(this);
    }
    parametry.refresh();
    this.hide();
    parametry.show();
  }

  public static void main(String[] args) {
    new GUI();
  }

  public GUI() {
    super("Neuronova sit");
    // Each notification's argument is shown as the net's error and advances the repetition
    // counter; it is called from whatever thread notifies, normally the learning thread.
    net = new NeuralNet(new Observer() {
      public void update(Observable o, Object arg) {
        showError(arg.toString());
        opakovani += 1;
        showRepeat();
        repaint();
      }
    });
    parser = new FileParser();
    try {
      frameInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
