/*
 * Shows an AWT form for the shared static training parameters of NeuralNet and sends the user back
 * to the GUI window when it is dismissed. refresh copies the current static values into the text
 * fields and clears the message line. OK parses all eight fields and writes them into NeuralNet
 * only if every one parses; otherwise it focuses the first bad field and shows a red message.
 * Storno and the window close button return to the GUI without changing any value.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Parametry extends Frame {

    /**
     * Window shown again whenever this form is dismissed; set once by the constructor.
     */
    GUI gui;

    private Label nyLabel = new Label();
    private TextField nyField = new TextField();
    private Label miLabel = new Label();
    private TextField miField = new TextField();
    private Label maxErrorLabel = new Label();
    private TextField maxErrorField = new TextField();
    private Label repSetLabel = new Label();
    private TextField repSetField = new TextField();
    private Label repItemLabel = new Label();
    private TextField repItemField = new TextField();
    private Label minWeightLabel = new Label();
    private TextField minWeightField = new TextField();
    private Label maxWeightLabel = new Label();
    private TextField maxWeightField = new TextField();
    private Label slopeLabel = new Label();
    private TextField slopeField = new TextField();
    private Button okButton = new Button();
    private Button stornoButton = new Button();
    private Label messageLabel = new Label();
    
    /**
     * Red text marks a rejected entry; the same label carries every message.
     */
    void showBadMsg(String message)
    {
        messageLabel.setText(message);
        messageLabel.setForeground(Color.red);
    }

    void showGoodMsg(String message)
    {
        messageLabel.setText(message);
        messageLabel.setForeground(Color.green);
    }

    /**
     * Call before showing the form so the fields hold the current values and no old red message
     * remains; nothing else refills the fields, so text typed before a Storno would otherwise
     * stay.
     */
    public void refresh()
    {
        showGoodMsg("");
        nyField.setText(new Double(NeuralNet.ny).toString());
        miField.setText(new Double(NeuralNet.mi).toString());
        maxErrorField.setText(new Double(NeuralNet.maxError).toString());
        repItemField.setText(new Integer(NeuralNet.repItem).toString());
        repSetField.setText(new Integer(NeuralNet.repSet).toString());
        minWeightField.setText(new Double(NeuralNet.minWeight).toString());
        maxWeightField.setText(new Double(NeuralNet.maxWeight).toString());
        slopeField.setText(new Double(NeuralNet.slope).toString());
    }

    /**
     * With layout null every component keeps the absolute bounds set here; each label and field
     * pair sits in a row 30 pixels below the previous one, starting at y 40, with the label at x
     * 10 and the field at x 210.
     */
    private void frameInit() {
        setLayout(null);

        nyLabel.setText("Koeficient uceni: ");
        nyLabel.setBounds(new Rectangle(10, 40, 200, 25));
        nyField.setBounds(new Rectangle(210, 40, 100, 25));
        add(nyField, null);
        add(nyLabel, null);


        miLabel.setText("Koef. vlivu zmeny: ");
        miLabel.setBounds(new Rectangle(10, 70, 200, 25));
        miField.setBounds(new Rectangle(210, 70, 100, 25));
        add(miField, null);
        add(miLabel, null);

        maxErrorLabel.setText("Maximalni chyba");
        maxErrorLabel.setBounds(new Rectangle(10, 100, 200, 25));
        maxErrorField.setBounds(new Rectangle(210, 100, 100, 25));
        add(maxErrorField, null);
        add(maxErrorLabel, null);

        repItemLabel.setText("Opakovani polozky");
        repItemLabel.setBounds(new Rectangle(10, 130, 200, 25));
        repItemField.setBounds(new Rectangle(210, 130, 100, 25));
        add(repItemField, null);
        add(repItemLabel, null);

        repSetLabel.setText("Opakovani mnoziny");
        repSetLabel.setBounds(new Rectangle(10, 160, 200, 25));
        repSetField.setBounds(new Rectangle(210, 160, 100, 25));
        add(repSetField, null);
        add(repSetLabel, null);

        minWeightLabel.setText("Min. kladna vaha: ");
        minWeightLabel.setBounds(new Rectangle(10, 190, 200, 25));
        minWeightField.setBounds(new Rectangle(210, 190, 100, 25));
        add(minWeightField, null);
        add(minWeightLabel, null);

        maxWeightLabel.setText("Max. kladna vaha: ");
        maxWeightLabel.setBounds(new Rectangle(10, 220, 200, 25));
        maxWeightField.setBounds(new Rectangle(210, 220, 100, 25));
        add(maxWeightField, null);
        add(maxWeightLabel, null);

        slopeLabel.setText("Strmost");
        slopeLabel.setBounds(new Rectangle(10, 250, 200, 25));
        slopeField.setBounds(new Rectangle(210, 250, 100, 25));
        add(slopeField, null);
        add(slopeLabel, null);

        okButton.setBounds(new Rectangle(20, 280, 130, 25));
        okButton.setLabel("OK");
        // On success the GUI is shown and this frame hidden; on failure the frame stays open with
        // the red text, and okButtonAction has already moved focus to the bad field.
        okButton.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (okButtonAction(e)) {
                        gui.show();
                        hide();
                    } else {
                        showBadMsg("Spatne zadana hodnota");
                    }
                }
            }
        );

        // Leaves the static values untouched; the fields keep whatever was typed until refresh
        // runs.
        stornoButton.setBounds(new Rectangle(170, 280, 130, 25));
        stornoButton.setLabel("Storno");
        stornoButton.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    gui.show();
                    hide();
                }
            }
        );

        messageLabel.setBounds(new Rectangle(10, 310, 300, 25));

        setResizable(false);

        // Closing the window acts like Storno; the frame is hidden, not disposed, so it can be
        // shown again.
        addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                gui.show();
                hide();
            }
        });

        // 320 by 360 leaves room below the buttons at y 280 for the message label at y 310.
        setBounds(new Rectangle(100, 100, 320, 360));
        add(okButton, null);
        add(stornoButton, null);
        add(messageLabel, null);
    }

    /**
     * Fields are parsed in the order ny, mi, maxError, repSet, repItem, minWeight, maxWeight,
     * slope; the first that fails gets focus and false is returned. Values are not range-checked
     * here, so a negative repSet is accepted as long as it parses.
     */
    boolean okButtonAction(ActionEvent e)
    {
        double ny;
        try {
            // Double parsing accepts forms such as 3e-4 and ignores surrounding spaces.
            ny = (new Double(nyField.getText())).doubleValue();
        } catch (NumberFormatException nfe) {
            nyField.requestFocus();
            return false;
        }
        double mi;
        try {
            mi = (new Double(miField.getText())).doubleValue();
        } catch (NumberFormatException nfe) {
            miField.requestFocus();
            return false;
        }

        double maxError;
        try {
            maxError = (new Double(maxErrorField.getText())).doubleValue();
        } catch (NumberFormatException nfe) {
            maxErrorField.requestFocus();
            return false;
        }

        int repSet;
        try {
            // Integer fields need a plain whole number; text such as 1000.0, surrounding spaces or
            // a value beyond the int range throws NumberFormatException and is rejected.
            repSet = (new Integer(repSetField.getText())).intValue();
        } catch (NumberFormatException nfe) {
            repSetField.requestFocus();
            return false;
        }

        int repItem;
        try {
            repItem = (new Integer(repItemField.getText())).intValue();
        } catch (NumberFormatException nfe) {
            repItemField.requestFocus();
            return false;
        }

        double minWeight;
        try {
            minWeight = (new Double(minWeightField.getText())).doubleValue();
        } catch (NumberFormatException nfe) {
            minWeightField.requestFocus();
            return false;
        }

        double maxWeight;
        try {
            maxWeight = (new Double(maxWeightField.getText())).doubleValue();
        } catch (NumberFormatException nfe) {
            maxWeightField.requestFocus();
            return false;
        }

        double slope;
        try {
            slope = (new Double(slopeField.getText())).doubleValue();
        } catch (NumberFormatException nfe) {
            slopeField.requestFocus();
            return false;
        }

        // Assigned only after all eight parses succeed, so a failed OK never leaves NeuralNet with
        // a mix of old and new values. Because the fields are static, every NeuralNet instance
        // sees them at once.
        NeuralNet.ny = ny;
        NeuralNet.mi = mi;
        NeuralNet.maxError = maxError;
        NeuralNet.repSet = repSet;
        NeuralNet.repItem = repItem;
        NeuralNet.minWeight = minWeight;
        NeuralNet.maxWeight = maxWeight;
        NeuralNet.slope = slope;

        return true;
    }

    /**
     * Builds the components but neither shows the frame nor calls refresh, so the fields stay
     * empty until refresh runs.
     */
    public Parametry(GUI gui) {
        super("Parametry site");
        this.gui = gui;
        frameInit();
    }
}
