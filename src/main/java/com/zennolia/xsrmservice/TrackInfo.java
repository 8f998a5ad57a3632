package com.zennolia.xsrmservice;

import com.zennolia.xsrmservice.metrics.AudioRecorder.ChordInfo;
import com.zennolia.xsrmservice.midi.NoteEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 声道信息，包含该声道的 {@link CalibrationSample} 列表。
 * <p>
 * 每个实例获得递增的 id，可由 {@link #resetIds()} 重置。
 *
 * @see ChordInfo
 * @see CalibrationSample
 */
public class TrackInfo {
	public List<CalibrationSample> notes=new ArrayList<>();
	public int channel=-1;
	public long startTime;
	public double gain;
	/** summed energy of the notes, at most the frame's volume */
	public double totalEnergy;
	/** position in notes of key 60, -1 when it is not there */
	public int middleCIndex = -1;
	/**
	 * The counter is static and shared by all instances. Starting at -1 makes the first id 0, both
	 * initially and after resetIds.
	 */
	private static long idCounter = -1L;
	public long id;
	public List<ChordInfo>events=new ArrayList<>();
	/** every key the window's samples touched */
	public Set<Integer> rawData;
	public Set<Integer> mutedKeys;
	public Set<Integer>sustainedKeys;
	public List<NoteEvent> pedalEvents;

	public TrackInfo(){
		this.id = ++idCounter;
	}

	public static void resetIds() {
		idCounter = -1L;
	};

	/**
	 * The first sample with a matching key wins. A key that is not found returns 0, which looks
	 * the same as a stored volume of 0.
	 */
	public double volumeFor(int note) {
		double v = 0;
		for(int i=0;i<notes.size();i++) {
			CalibrationSample s=notes.get(i);
			if(s.key==note) {
				v = s.volume;
				break;
			}
		}
		return v;
	}

	/**
	 * Same lookup as volumeFor: first match wins, and a missing key gives 0.
	 */
	public double durationFor(int note) {
		double v = 0;
		for(int i=0;i<notes.size();i++) {
			CalibrationSample s=notes.get(i);
			if(s.key==note) {
				v = s.duration;
				break;
			}
		}
		return v;
	}
}
