/*
 * Reads operator parameters bit by bit from one Mp3Reader and turns them into samples on two
 * OutputBus objects, which are flushed into a PcmBuffer. render builds a fresh operator set whose
 * kinds depend on the algorithm. Each operator reads its header, then its frequency fields, and
 * then, in a loop, reads per-pass bits in advance and emits samples in process. All operators
 * share one reader, so the operator order and the call order fix the bit layout.
 */
package synth.engine;

class VoiceRenderer implements Renderer {
  protected Mp3Reader reader;
  protected Mp3Frame params;
  protected OutputBus outputA;
  protected OutputBus outputB;
  protected PcmBuffer pcmBuffer;
  protected int channelIndex;
  protected int algorithm;
  protected int operatorCount;
  protected Operator[] operators;
  protected ParamRecorder feedback = null;

  @Override
  public void render() throws DecodeException {
    operatorCount = params.getOperatorCount();
    // Operators are rebuilt on every call, so their fields start at zero and nothing carries over
    // from an earlier render.
    operators     = new Operator[32];
    algorithm     = params.getAlgorithm();
    createOperators();

    // Headers are read in slot order. With two FeedbackOperators, slot 0 takes the first 8 bits
    // and slot 1 the next 8.
    for (int i = 0; i < operatorCount; i++)
      operators[i].readHeader(reader, params, feedback);

    // Hook that runs after all headers and before any frequency bits. It is empty here.
    prepare();

    // The recorder set up in the constructor already satisfies the first test.
    if (feedback != null || params.isCoupled()) {
      for (int i = 0; i < operatorCount; i++)
        operators[i].readFrequency(reader, params);

      boolean advanced = false;
      boolean result = false;
      int algo = params.getAlgorithm();
      // Every operator's counter starts at zero and ticks once per pass, so the last operator's
      // result speaks for all of them. It turns true on the twelfth pass.
      do {
        for (int opIndex = 0; opIndex < operatorCount; opIndex++)
          advanced = operators[opIndex].advance(reader);

        // Every shown process returns true, so this runs once per advance.
        do {
          for (int opIndex = 0; opIndex < operatorCount; opIndex++)
            result = operators[opIndex].process(channelIndex, outputA,
                outputB);

          outputA.flush(pcmBuffer);
          // Algorithm 3 uses only BaseOperator, which never writes to the right bus, so outputB is
          // skipped for it.
          if (channelIndex == 0 && algo != 3)
            outputB.flush(pcmBuffer);
        } while (result != true);
      } while (advanced != true);
    }
  }

  public VoiceRenderer() {
    feedback = new ParamRecorder();
  }

  /**
   * Algorithm 3 uses BaseOperator everywhere. Algorithm 1 puts FeedbackOperator in the first
   * getCarrierCount slots and ModulatedOperator after them, so 4 operators with 1 carrier give F,
   * M, M, M. Any other algorithm uses FeedbackOperator throughout.
   */
  protected void createOperators() {
    int opIndex;

    if (algorithm == 3) {
      for (opIndex = 0; opIndex < operatorCount; opIndex++)
        operators[opIndex] = new BaseOperator(opIndex);
    }
    else if (algorithm == 1) {
      for (opIndex = 0; opIndex < params.getCarrierCount(); opIndex++)
        operators[opIndex] = new FeedbackOperator(opIndex);
      // Continues from where the carrier loop stopped.
      for (; opIndex < operatorCount; opIndex++)
        operators[opIndex] = new ModulatedOperator(opIndex);
    }
    else {
      for (opIndex = 0; opIndex < operatorCount; opIndex++)
        operators[opIndex] = new FeedbackOperator(opIndex);
    }
  }

  protected void prepare() {
  }

  static abstract class Operator {
    /**
     * Has 64 entries, so any 6-bit index from 0 to 63 fits. Index 3 gives 1.0, 6 gives 0.5, and 63
     * gives 0.0, which silences that output.
     */
    public static final float[] FREQUENCY_TABLE = new float[] { 2.0f,
        1.587401f, 1.2599211f, 1.0f, 0.7937005f, 0.62996054f, 0.5f,
        0.39685026f, 0.31498027f, 0.25f, 0.19842513f, 0.15749013f,
        0.125f, 0.099212565f, 0.07874507f, 0.0625f, 0.049606282f,
        0.039372534f, 0.03125f, 0.024803141f, 0.019686267f, 0.015625f,
        0.012401571f, 0.009843133f, 0.0078125f, 0.0062007853f,
        0.0049215667f, 0.00390625f, 0.0031003926f, 0.0024607833f,
        0.001953125f, 0.0015501963f, 0.0012303917f, 0.0009765625f,
        0.00077509816f, 0.00061519584f, 0.00048828125f, 0.00038754908f,
        0.00030759792f, 0.00024414062f, 0.00019377454f, 0.00015379896f,
        0.00012207031f, 9.688727e-05f, 7.689948e-05f, 6.1035156e-05f,
        4.8443635e-05f, 3.844974e-05f, 3.0517578e-05f, 2.4221818e-05f,
        1.922487e-05f, 1.5258789e-05f, 1.2110909e-05f, 9.612435e-06f,
        7.6293945e-06f, 6.0554544e-06f, 4.8062175e-06f, 3.8146973e-06f,
        3.0277272e-06f, 2.4031087e-06f, 1.9073486e-06f, 1.5138636e-06f,
        1.2015544e-06f, 0.0f };

    public abstract boolean process(int channelMode, OutputBus leftOutput,
        OutputBus rightOutput);

    public abstract boolean advance(Mp3Reader reader);

    public abstract void readHeader(Mp3Reader reader, Mp3Frame params,
        ParamRecorder recorder) throws DecodeException;

    abstract public void readFrequency(Mp3Reader reader, Mp3Frame params);
  }

  static class BaseOperator extends Operator {
    /**
     * Indexed by ratioIndex 1..14. Slot 0 is never read, because a zero ratio leaves these steps
     * unset.
     */
    public static final float[] SINE_STEPS = new float[] { 0.0f,
        0.6666667f, 0.2857143f, 0.13333334f, 0.06451613f, 0.031746034f,
        0.015748031f, 0.007843138f, 0.0039138943f, 0.0019550342f,
        0.0009770396f, 0.0004884005f, 0.00024417043f, 0.00012207776f,
        6.103702e-05f };

    public static final float[] COSINE_STEPS = new float[] { 0.0f,
        -0.6666667f, -0.8571429f, -0.9333334f, -0.9677419f, -0.98412704f,
        -0.992126f, -0.9960785f, -0.99804306f, -0.9990225f, -0.9995115f,
        -0.99975586f, -0.9998779f, -0.99993896f, -0.9999695f };
    /**
     * 0 means inactive: no frequency or phase bits are read and nothing is emitted.
     */
    protected int ratioIndex;
    protected float multiplier;
    protected int bitCount;
    protected float phase;
    protected float sineStep;
    protected float cosineStep;
    protected int index;
    protected int counter;

    @Override
    public void readHeader(Mp3Reader reader, Mp3Frame params,
        ParamRecorder recorder) throws DecodeException {
      ratioIndex = reader.readBits(4);
      // 15 is rejected, which keeps the lookups below within their 15 entries.
      if (ratioIndex == 15) {
        throw new DecodeException(DecodeException.errorMessage(514), null);
      }
      if (recorder != null) {
        recorder.record(ratioIndex, 4);
      }
      if (ratioIndex != 0) {
        // For example, ratioIndex 2 gives 3-bit phases, sineStep 0.2857143 and cosineStep
        // -0.8571429.
        bitCount = ratioIndex + 1;
        sineStep = SINE_STEPS[ratioIndex];
        cosineStep = COSINE_STEPS[ratioIndex];
      }
    }

    public BaseOperator(int index) {
      this.index = index;
      counter = 0;
    }

    @Override
    public void readFrequency(Mp3Reader reader, Mp3Frame params) {
      if (ratioIndex != 0) {
        multiplier = FREQUENCY_TABLE[reader.readBits(6)];
      }
    }

    @Override
    public boolean process(int channelMode, OutputBus leftOutput,
        OutputBus rightOutput) {
      float sample;
      // Mode 2 suppresses this output.
      if (ratioIndex != 0 && channelMode != 2) {
        // With ratioIndex 2 and multiplier 1.0, phase 0 gives -0.857 and phase 7 gives about
        // 1.143.
        sample = (phase * sineStep + cosineStep) * multiplier;
        leftOutput.addSample(sample, index);
      }
      return true;
    }

    @Override
    public boolean advance(Mp3Reader reader) {
      if (ratioIndex != 0) {
        phase = reader.readBits(bitCount);
      }
      // Ticks even for an inactive operator, which keeps all counters in step.
      counter += 1;
      // a group is complete after 12 samples
      if (counter == 12) {
        counter = 0;
        return true;
      }
      else {
        return false;
      }
    }
  }

  static class FeedbackOperator extends BaseOperator {
    protected int feedbackIndex;
    protected float feedbackGain;
    protected int feedbackBits;
    protected float feedbackValue;
    protected float feedbackSine;
    protected float feedbackCosine;

    public FeedbackOperator(int index) {
      super(index);
    }

    @Override
    public void readFrequency(Mp3Reader reader, Mp3Frame params) {
      if (ratioIndex != 0) {
        multiplier = Operator.FREQUENCY_TABLE[reader.readBits(6)];
      }
      if (feedbackIndex != 0) {
        feedbackGain = Operator.FREQUENCY_TABLE[reader.readBits(6)];
      }
    }

    @Override
    public void readHeader(Mp3Reader reader, Mp3Frame params,
        ParamRecorder recorder) throws DecodeException {
      // Both fields are read before the check, so 8 bits are consumed even on rejection.
      ratioIndex = reader.readBits(4);
      feedbackIndex = reader.readBits(4);
      if (ratioIndex == 15 || feedbackIndex == 15) {
        throw new DecodeException(DecodeException.errorMessage(514), null);
      }
      if (recorder != null) {
        recorder.record(ratioIndex, 4);
        recorder.record(feedbackIndex, 4);
      }

      if (ratioIndex != 0) {
        bitCount = ratioIndex + 1;
        sineStep = SINE_STEPS[ratioIndex];
        cosineStep = COSINE_STEPS[ratioIndex];
      }

      if (feedbackIndex != 0) {
        // For example, feedbackIndex 1 gives 2-bit values with sine and cosine steps of
        // ±0.6666667.
        feedbackBits = feedbackIndex + 1;
        feedbackSine = SINE_STEPS[feedbackIndex];
        feedbackCosine = COSINE_STEPS[feedbackIndex];
      }
    }

    @Override
    public boolean process(int channelMode, OutputBus leftOutput,
        OutputBus rightOutput) {
      super.process(channelMode, leftOutput, rightOutput);

      // Mode 0 sends this part to the right bus, mode 1 drops it, and any other mode sends it to
      // the left bus.
      if (feedbackIndex != 0 && channelMode != 1) {
        float sample = (feedbackValue * feedbackSine + feedbackCosine)
            * feedbackGain;

        if (channelMode == 0)
          rightOutput.addSample(sample, index);
        else
          leftOutput.addSample(sample, index);
      }
      return true;
    }

    @Override
    public boolean advance(Mp3Reader reader) {
      // Ratio bits come before feedback bits, and the end-of-group flag comes from the base
      // counter.
      boolean next = super.advance(reader);
      if (feedbackIndex != 0) {
        feedbackValue = reader.readBits(feedbackBits);
      }
      return next;
    }
  }

  static class ModulatedOperator extends BaseOperator {
    protected float altMultiplier;

    public ModulatedOperator(int index) {
      super(index);
    }

    @Override
    public void readFrequency(Mp3Reader reader, Mp3Frame params) {
      if (ratioIndex != 0) {
        multiplier = Operator.FREQUENCY_TABLE[reader.readBits(6)];
        // An active operator reads 12 bits here; an inactive one reads none.
        altMultiplier = Operator.FREQUENCY_TABLE[reader.readBits(6)];
      }
    }

    @Override
    public void readHeader(Mp3Reader reader, Mp3Frame params,
        ParamRecorder recorder) throws DecodeException {
      // Reads only the 4-bit ratio field; there is no feedback field.
      super.readHeader(reader, params, recorder);
    }

    @Override
    public boolean process(int channelMode, OutputBus leftOutput,
        OutputBus rightOutput) {
      float left, right;

      if (ratioIndex != 0) {
        // phase is overwritten with the mapped value; advance reloads the raw field before the
        // next pass.
        phase = sineStep * phase + cosineStep;

        // Mode 0 scales one phase onto both buses. Any other mode writes only to the left bus,
        // using multiplier in mode 1 and altMultiplier otherwise.
        if (channelMode == 0) {
          left = multiplier * phase;
          right = altMultiplier * phase;
          leftOutput.addSample(left, index);
          rightOutput.addSample(right, index);
        }
        else {
          left = phase * (channelMode == 1 ? multiplier : altMultiplier);
          leftOutput.addSample(left, index);
        }
      }
      return true;
    }

    @Override
    public boolean advance(Mp3Reader reader) {
      return super.advance(reader);
    }
  }
}
