/*
 * Holds connections between neuron groups and runs the forward and backward passes over them.
 * topNeurons and bottomNeurons collect the distinct targets and sources in first-seen order.
 * passSignal resets each target's potential, adds the weighted source states, then applies
 * transfer. calculateError passes target errors back to the sources, and adjustWeights updates
 * every weight. Both read target errors and states, and calculateError also reads the weights, so
 * it gives different results before and after adjustWeights.
 */
import java.util.Enumeration;
import java.util.Vector;

public class Interconnection {

	private Vector connections = new Vector();

	public void addConnection(Connection c) {
		connections.addElement(c);
	}

	public Vector topNeurons() {
		Enumeration e;
		Vector v;
		Neuron n;
		
		v = new Vector();
		e = connections.elements();
		while(e.hasMoreElements()) {
			n = ((Connection) (e.nextElement())).getSecond();
			if (!v.contains(n)) {
				v.add(n);
			}
		}
		return v;
	}

	public Vector bottomNeurons() {
		Enumeration e;
		Vector v;
		Neuron n;
		
		v = new Vector();
		e = connections.elements();
		while(e.hasMoreElements()) {
			n = ((Connection) (e.nextElement())).getFirst();
			if (!v.contains(n)) {
				v.add(n);
			}
		}
		return v;
	}
	
	public void passSignal() {
		Enumeration e, top;
		Vector v;

		// Potentials are reset before any connection adds to them, or they would build on the
		// previous pass; transfer runs only after all connections, so each neuron uses its full
		// sum.
		v = topNeurons();
		top = v.elements();
		while (top.hasMoreElements()) {
			((Neuron) top.nextElement()).resetPotential();
		}
		e = connections.elements();
		while(e.hasMoreElements()) {
			((Connection) e.nextElement()).passSignal();
		}
		top = v.elements();
		while (top.hasMoreElements()) {
			((Neuron) top.nextElement()).transfer();
		}
	}

	public void initialize() {
		Enumeration e;
		e = connections.elements();
		while(e.hasMoreElements()) {
			((Connection) e.nextElement()).initialize();
		}		
	}

	public void adjustWeights(){
		Enumeration e;
		e = connections.elements();
		while(e.hasMoreElements()) {
			Connection c;
			c = (Connection) e.nextElement();
			double targetState, targetError, sourceState;
			targetState = c.getSecond().getState();
			targetError = c.getSecond().getError();
			sourceState = c.getFirst().getState();
			// Example: target error 0.2, target state 0.5, slope 1 and source state 1 pass 0.2 ×
			// 0.25 × 1 × 1 = 0.05 to adjustWeight.
			c.adjustWeight(targetError * targetState * (1 - targetState) * NeuralNet.slope * sourceState);
		}
	}

	public void calculateError(){
		Enumeration d, e;
		Neuron bott;
		
		// For each source, every connection is scanned and only those leaving that source are
		// summed, so the cost grows with sources times connections.
		d = (bottomNeurons()).elements();
		while(d.hasMoreElements()) {
			bott = (Neuron) d.nextElement();
			double sum = 0.0;
			e = connections.elements();
			while(e.hasMoreElements()) {
				Connection c;
				c = (Connection) e.nextElement();
				if (bott.equals(c.getFirst())) {
					double targetState, targetError;
					targetState = c.getSecond().getState();
					targetError = c.getSecond().getError();
					sum += targetError * targetState * (1 - targetState) * NeuralNet.slope * c.getWeight();
				}
			}
			// The sum replaces the source's error rather than adding to it, so each call starts
			// the source's error afresh.
			bott.setError(sum);
		}
	}

	Interconnection() {}
}
