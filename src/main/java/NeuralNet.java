/*
 * Builds a fully connected layered net, runs inputs forward through it and trains it on pairs of
 * input and expected output vectors. createNet must run first: it fills neurons and chains one
 * Interconnection per layer above the first, each fed by the layer below it. run sets the input
 * layer and then calls passSignal on each Interconnection from first to last. adaptNeurons sets
 * output errors and walks the Interconnections back from last to first. learning repeats run and
 * adaptNeurons over the whole set and reports the summed error to the registered Observer after
 * every pass.
 */
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * A layered net. neurons holds every neuron in creation order, and interconnections holds one
 * Interconnection per layer above the first. The training parameters are static, so all instances
 * share them and Parametry changes them.
 */
public class NeuralNet extends Observable {
        private Vector interconnections;
        private Vector neurons;
        /**
         * Checked before every training step of learning; once true, learning returns false at the
         * next check, and nothing here sets it back to false.
         */
        private boolean endLearning = false;
        /**
         * Half the sum of squared output errors over the last completed pass of learning; the same
         * value is sent to observers.
         */
        private double error = 0;

        public void setEndLearning(boolean endLearning)
        {
                this.endLearning = endLearning;
        }
         
        public static double ny = 0.3;
        public static double mi = 0.05;
        public static double maxError = 0.0003;
        public static int repSet = 1000;
        public static int repItem = 5;
        public static double minWeight = 0.05;
        public static double maxWeight = 0.3;
        /**
         * Read by Neuron.transfer and getSlope on every call, so a new value takes effect at once,
         * even in the middle of training.
         */
        public static double slope = 2.0;

        /**
         * Neurons are reset before the Interconnections; both loops only touch objects made by
         * createNet, so on a fresh instance this does nothing.
         */
        public void initialize()
        {
                for(Enumeration e = neurons.elements(); e.hasMoreElements();) {
                        ((Neuron)e.nextElement()).initialize();
                }
                for(Enumeration e = interconnections.elements(); e.hasMoreElements();) {
                        ((Interconnection)e.nextElement()).initialize();
                }
        }

        /**
         * Discards any previous structure. Example: {2, 3, 1} gives 6 entries in neurons and 2
         * Interconnections, with 2 times 3 = 6 connections in the first and 3 times 1 = 3 in the
         * second. run, learning and getOutputs read the first or last Interconnection, so they
         * need at least two layers.
         */
        public void createNet(int[] layerSizes)
        {
                interconnections = new Vector();
                neurons = new Vector();
                for(int i = 0; i < layerSizes.length; i++) {
                        createLayer(layerSizes[i]);
                }
        }

        protected void createLayer(int neurons)
        {
                Vector bottom;
                Interconnection interconnection;
                Neuron neuron;
                // The first layer gets no connections; it only becomes the bottom of the next
                // layer.
                if(this.neurons.isEmpty()) {
                        for(int i = 0; i < neurons; i++) {
                                this.neurons.addElement(neuron = new Neuron());
                        }
                        return;
                } else {
                        // For the second layer the bottom is a copy of neurons, which then holds
                        // only the first layer; the copy matters because the loop below adds to
                        // this.neurons while enumerating bottom. Later layers take the neurons
                        // returned by topNeurons of the latest Interconnection.
                        bottom = interconnections.isEmpty() ? (Vector)this.neurons.clone() : ((Interconnection)interconnections.lastElement()).topNeurons();
                }
                interconnection = new Interconnection();
                // Each new neuron gets one Connection from every bottom neuron, all gathered in a
                // single Interconnection for this layer.
                for(int i = 0; i < neurons; i++) {
                        this.neurons.addElement(neuron = new Neuron());
                        for(Enumeration e = bottom.elements(); e.hasMoreElements();) {
                                interconnection.addConnection(new Connection((Neuron)e.nextElement(), neuron));
                        }
                }
                interconnections.addElement(interconnection);
        }

        /**
         * iv and eprot are parallel lists of double arrays: entry skok of eprot is the expected
         * output for entry skok of iv. Returns false only when stopped through setEndLearning;
         * reaching maxError and finishing all repSet passes both return true.
         */
        public boolean learning(Vector iv, Vector eprot) 
        {
                double[] errors = new double[iv.size()];
                Vector top = ((Interconnection)interconnections.lastElement()).topNeurons();
                
                for(int k = 0; k < repSet; k++) {
                        for (int skok = 0; skok < iv.size(); skok++) 
                        {
                                double istate[] = (double[])(iv.elementAt(skok));
                                double eprotvek[] = (double[])(eprot.elementAt(skok));
                                
                                for(int i = 0; i < repItem; i++) {
                                        // Checked before every run, so a stop request waits at
                                        // most one forward and backward step.
                                        if(endLearning) return false;
                                        run(istate);
                                        adaptNeurons(eprotvek);
                                }
                                // errors[skok] is the sum of squared errors left on the output
                                // neurons by the last of the repItem steps for this item.
                                errors[skok]=0;
                                for(int i = 0; i < top.size(); i++) 
                                {
                                        errors[skok]+=Math.pow(((Neuron)top.get(i)).getError() ,2);
                                }
                        }
                            error=0;
                            for (int i=0;i<errors.length;i++) 
                            {
                               error+=errors[i];
                            }
                            // Example: two items whose single output errors are 0.1 and 0.2 give
                            // (0.01 + 0.04) times 0.5 = 0.025.
                            error*=0.5;
                            System.out.println("Opakovani: " + k + "   chyba: " + (float) error);
                            setChanged();
                            // Observers get the error once per pass over the whole set, boxed as a
                            // Float.
                            notifyObservers(new Float(error));
                            
                            if (error<=NeuralNet.maxError) 
                            {
                               return true;
                            }
                }
                return true;
        }

        
        /**
         * answer needs at least one entry per output neuron, in the same order as topNeurons.
         */
        protected void adaptNeurons(double[] answer)
        {
                Interconnection i;

                Vector top = ((Interconnection)interconnections.lastElement()).topNeurons();
                for(int k = 0; k < top.size(); k++) {
                        Neuron n = (Neuron)top.get(k);
                        // Output error is actual minus expected; state 0.8 with answer 1.0 gives
                        // -0.2.
                        n.setError(n.getState() - answer[k]);
                }
                // Runs from the output side back to the input side, each Interconnection computing
                // its error and then changing its weights before the one below it.
                for(int k = interconnections.size() - 1; k >= 0; k--) {
                        i = (Interconnection)interconnections.get(k);
                        i.calculateError();
                        i.adjustWeights();

                }
        }

        /**
         * vector needs at least one entry per input neuron; extra entries are ignored.
         */
        public double[] run(double[] vector)
        {
                Vector en;
                int i = 0;

                en = ((Interconnection)interconnections.firstElement()).bottomNeurons();
                for(Enumeration e = en.elements(); e.hasMoreElements(); i++) {
                        Neuron n = (Neuron)e.nextElement();
                        // Inputs also pass through the sigmoid, so the first layer's state is
                        // transfer of the raw value rather than the value itself.
                        n.setPotential(vector[i]);
                        n.transfer();
                }
                
                
                // Interconnections go in creation order, lowest layer first, so each layer is fed
                // after the one below it has its state.
                for(Enumeration e = interconnections.elements(); e.hasMoreElements();) {
                        ((Interconnection)e.nextElement()).passSignal();
                }

                return getOutputs();
        }

        /**
         * Reads the state of each neuron from the last Interconnection's topNeurons, in order,
         * without running the net.
         */
        public double[] getOutputs()
        {
                Vector o = ((Interconnection)interconnections.lastElement()).topNeurons();
                int size = o.size();
                double[] out = new double[size];
                for(int i = 0; i < size; i++) {
                        out[i] = ((Neuron)o.get(i)).getState();
                }
                return out;
        }

        /**
         * The observer receives the per-pass error from learning; createNet must still be called
         * before the net is used.
         */
        public NeuralNet(Observer o)
        {
                this.addObserver(o);

                interconnections = new Vector();
                neurons = new Vector();
        }
}
