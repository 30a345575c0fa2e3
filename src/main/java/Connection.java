/**
 * Links a source neuron to a target neuron through one weight: passSignal adds weight times the
 * source state to the target's potential, and adjustWeight applies a gradient step plus momentum
 * using the static NeuralNet rates ny and mi.
 */
public class Connection {
	private double weight;			// vaha spoje
	private double deltaWeight;		// zmena vahy
	private Neuron first;			// vstupni neuron
	private Neuron second;			// vystupni neuron
	
	Neuron getFirst(){
		return first;
	}

	Neuron getSecond(){
		return second;
	}
	
	public double getWeight() {
		return weight;
	}

	void adjustWeight(double gradient){
		// krok gradientu s momentem
		deltaWeight = -1.0 * NeuralNet.ny * gradient + NeuralNet.mi * deltaWeight;
		weight += deltaWeight;
	}

	public void initialize(){
		double s;
		s = Math.random();
		// The magnitude lies in [minWeight, maxWeight), and a separate random draw picks the sign,
		// so weights fill both the positive and the negative range.
		weight = (Math.random() * (NeuralNet.maxWeight - NeuralNet.minWeight) + NeuralNet.minWeight) * (s < 0.5 ? -1 : 1);
	}

	void passSignal(){
		second.adjustPotential(weight * first.getState());
	}

	Connection(Neuron f, Neuron s){
		first = f;
		second = s;
	}
}
