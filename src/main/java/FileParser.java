/*
 * Reads a line-based network file: a "Vrstva:" line gives comma-separated layer sizes, labelled
 * lines set static NeuralNet parameters, and lines containing '>' give training input/output
 * pairs. Parsing is lazy: each getter calls parse() while the parsed flag is false, and
 * setFileName clears the flag, so a new file is read on the next getter call. A failed read or a
 * syntax error nulls the layer sizes, which getNeuronsCounts then reports as null. Parameters go
 * into NeuralNet as soon as they are read, so a file that fails partway still changes the values
 * read before the failure.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class FileParser{

  private String fileName = null;
  private int[] neuronsCounts = null;
  private Vector trainIn = new Vector();
  private Vector trainOut = new Vector();
  /**
   * Set inside parsing only after the file opens; if opening throws, it stays false and the next
   * getter tries the file again.
   */
  private boolean parsed = false;

  public void setParsed(boolean p){
    parsed = p;
  }

  public int[] getNeuronsCounts(){
    if(!parsed) {
      parse();
    }
    if(neuronsCounts == null){
      return null;
    }
    // At least an input layer and an output layer are required; a single size or an empty list
    // counts as no topology.
    if(neuronsCounts.length < 2){
      return null;
    }
    return neuronsCounts;
  }

  public Vector getTrainIns(){
    if(!parsed) {
      parse();
    }
    return trainIn;
  }

  public Vector getTrainOuts(){
    if(!parsed) {
      parse();
    }
    return trainOut;
  }

  public void setFileName(String name){
    if(name != null){
      parsed = false;
      fileName = name;
    }
  }

  public String getFileName(){
    return fileName;
  }

  protected void parse(){
    if(!parsing()){
      // Only the layer sizes are cleared; trainIn and trainOut keep whatever lines were read
      // before the failure.
      neuronsCounts = null;
    }
  }

  protected boolean parsing(){
    int linesCount = 0;
    try{
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      String line;
      Double f;
      Integer n;

      // Cleared so that reparsing replaces the previous file's samples instead of appending to
      // them.
      trainIn.removeAllElements();
      trainOut.removeAllElements();
      parsed = true;

      while((line = in.readLine()) != null){
        // Blank lines and '#' comment lines are counted too, so the error message gives the real
        // line number in the file.
        linesCount += 1;
        if(line.trim().startsWith("#") || line.trim().length() == 0){
          continue;
        }
        if(line.trim().startsWith("Vrstva:")){
          // A non-numeric size aborts the whole parse. A later "Vrstva:" line replaces the sizes,
          // but training lines read earlier were checked against the old ones.
          if((neuronsCounts = parseLayer(line)) == null){
            in.close();
            return false;
          }
          continue;
        }
        if(line.trim().startsWith("Strmost:")){
          // If the value fails to parse, the line falls through the other checks to parseTrain,
          // which rejects it unless it contains '>', so it usually ends as a syntax error.
          if((f = parseLine(line)) != null){
            NeuralNet.slope = f.doubleValue();
            continue;
          }
        }
        if(line.trim().startsWith("Min. vaha:")){
          if((f = parseLine(line)) != null){
            NeuralNet.minWeight = f.doubleValue();
            continue;
          }
        }
        if(line.trim().startsWith("Max. vaha:")){
          if((f = parseLine(line)) != null){
            NeuralNet.maxWeight = f.doubleValue();
            continue;
          }
        }
        if(line.trim().startsWith("Mi:")){
          if((f = parseLine(line)) != null){
            NeuralNet.mi = f.doubleValue();
            continue;
          }
        }
        if(line.trim().startsWith("Ny:")){
          if((f = parseLine(line)) != null){
            NeuralNet.ny = f.doubleValue();
            continue;
          }
        }
        if(line.trim().startsWith("Max. chyba:")){
          if((f = parseLine(line)) != null){
            NeuralNet.maxError = f.doubleValue();
            continue;
          }
        }
        if(line.trim().startsWith("Opakovat polozku:")){
          if((n = parseIntLine(line)) != null){
            NeuralNet.repItem = n.intValue();
            continue;
          }
        }
        if(line.trim().startsWith("Opakovat mnozinu:")){
          if((n = parseIntLine(line)) != null){
            NeuralNet.repSet = n.intValue();
            continue;
          }
        }
        // Any line not matched above must be a training pair, or it is reported as a syntax error.
        if(parseTrain(line)){
          continue;
        }
        System.err.println(fileName + ":" + linesCount + " Chyba syntaxe vstupniho souboru");
        in.close();
        return false;
      }
      in.close();
      return true;
    }
    catch(IOException e){
      System.err.println("Nepodarilo se otevrit vstupni soubor: " + fileName);
      return false;
    }
  }

  protected int[] parseLayer(String s){
    StringTokenizer t;
    int n;
    int[] layers;

    // For example "Vrstva: 2, 3, 1" yields {2, 3, 1}; nothing after the colon yields a zero-length
    // array, which getNeuronsCounts rejects.
    t = new StringTokenizer(s.substring(s.indexOf(":") + 1), ",");
    n = t.countTokens();
    layers = new int[n];
    try{
      for(int i = 0; i < n; i++){
        layers[i] = (new Integer(t.nextToken().trim())).intValue();
      }
    }
    catch(NumberFormatException e){
      return null;
    }
    return layers;
  }

  protected Double parseLine(String s){
    int i;
    // indexOf returns -1 when there is no colon, so i becomes 0 and the line is rejected.
    if((i = s.indexOf(":") + 1) < 1){
      return null;
    }
    try{
      return new Double(s.substring(i).trim());
    }
    catch(NumberFormatException e){
    }
    return null;
  }

  protected Integer parseIntLine(String s){
    int i;
    if((i = s.indexOf(":") + 1) < 1){
      return null;
    }
    try{
      return new Integer(s.substring(i).trim());
    }
    catch(NumberFormatException e){
    }
    return null;
  }

  // radek: uvodni znak, vstupy oddelene carkou, '>', vystupy oddelene carkou
  protected boolean parseTrain(String s){
    // Example with sizes {2, 3, 1}: "x0.5, 1 > 1" skips the first character, parses "0.5, 1" to
    // {0.5, 1.0} and " 1" to {1.0}.
    StringTokenizer t;
    int i;
    int n;
    double[] ins;
    double[] outs;

    if((i = s.indexOf(">")) == -1){
      return false;
    }
    t = new StringTokenizer(s.substring(1, i), ",");
    // Training lines that appear before any layer line are rejected, so the topology must come
    // first in the file.
    if(neuronsCounts == null){
      return false;
    }
    n = neuronsCounts[0];
    if(t.countTokens() != n){
      return false;
    }
    ins = new double[n];
    try{
      for(int j = 0; j < n; j++){
        ins[j] = (new Double(t.nextToken().trim())).doubleValue();
      }
    }
    catch(NumberFormatException e){
      return false;
    }
    // The inputs are stored before the outputs are checked; a bad output part still returns false,
    // which makes parsing report a syntax error and fail the whole file.
    trainIn.add(ins);

    t = new StringTokenizer(s.substring(s.indexOf(">") + 1), ",");
    n = neuronsCounts[neuronsCounts.length - 1];
    if(t.countTokens() != n){
      return false;
    }
    outs = new double[n];
    try{
      for(int j = 0; j < n; j++){
        outs[j] = (new Double(t.nextToken().trim())).doubleValue();
      }
    }
    catch(NumberFormatException e){
      return false;
    }
    trainOut.add(outs);
    return true;
  }

}
