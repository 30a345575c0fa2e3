/**
 * Holds one unit's potential, state and error; transfer turns potential into state with the
 * logistic curve 1/(1+exp(-slope*potential)), reading the shared NeuralNet.slope on each call.
 * With slope 2, potential 0 gives 0.5 and potential 1 gives about 0.881.
 */
public class Neuron
{
  private double potential;
  private double state;
  private double error;

  public void initialize()
  {
    potential = 0;
    state = 0;
    error = 0;
  }

  public double getPotential()
  {
    return potential;
  }

  public void resetPotential()
  {
    potential = 0;
  }

  public void setPotential(double value)
  {
    potential = value;
  }

  public void adjustPotential(double increment)
  {
    potential += increment;
  }

  public double getState()
  {
    return state;
  }

  public void setState(double state)
  {
    this.state = state;
  }

  double getError()
  {
    return error;
  }

  void setError(double error)
  {
    this.error = error;
  }

  double getSlope()
  {
    return NeuralNet.slope;
  }

  void transfer()
  {
    state = 1./(1.+Math.exp(-1.*NeuralNet.slope*potential));
  }

  Neuron() {     
  }
}
