/*
 * Keeps calibration samples for notes 27 to 51, works out a gain factor from how measured
 * frequencies compare with the reference pitch table, and stores both in shared preferences.
 * Callers feed samples through addSample. calibrate then derives gainFactor from every stored
 * sample and averages any note list longer than twenty. save collapses each list to one averaged
 * sample before writing it, and load reads those entries back as single-sample lists.
 */
package com.zennolia.xsrmservice.pitch;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.zennolia.xsrmservice.CalibrationSample;
import com.zennolia.xsrmservice.metrics.PitchTable;

import java.util.ArrayList;
import java.util.List;

public class CalibrationStore
{
	public static final int NOTE_MIN = 27;
	public static final int NOTE_MAX = 51;

	public float gainFactor = 1;
	private PitchTable model = new PitchTable();
	/**
	 * Keyed by note number; each list holds raw samples until mergeSamples folds it into one
	 * entry.
	 */
	private SparseArray<List<CalibrationSample>> samples = new SparseArray<List<CalibrationSample>>();

	public CalibrationStore( )
	{
		model.buildNotes();
	}

	/**
	 * Only lists longer than limit are collapsed, into one sample whose clarity, frequency and
	 * volume are the means of all entries. The first sample object is reused and changed in place,
	 * so its other fields such as note stay as they were. With limit 1 every non-empty list ends
	 * with exactly one entry.
	 */
	private void mergeSamples(int limit )
	{
		for( int i = NOTE_MIN; i <= NOTE_MAX; i++ ) {
			List<CalibrationSample> list = samples.get( i, null );
            if (list == null) {
                continue;
            }
			if( list.size() > limit ) {
				CalibrationSample first = list.get( 0 );
				final int n = list.size();
				for( int p = 1; p < n; p++ ) {
					CalibrationSample next = list.get( p );
					first.clarity += next.clarity;
					first.frequency += next.frequency;
					first.volume += next.volume;
				}
				// Example: frequencies 440, 442 and 444 sum to 1326 in first, and dividing by n =
				// 3 gives 442.
				first.clarity /= n;
				first.frequency /= n;
				first.volume /= n;
				// keep only merged
				list.clear();
				list.add( first );
			}

		}
	}
    //尝试调谐
	public void calibrate()
	{
		ArrayList<Double > ras = new ArrayList<>();
		double avg = 0, devs = 0;

		for( int i = NOTE_MIN; i <= NOTE_MAX; i++ )
		{
			double freq = model.getFrequency( i );
			List<CalibrationSample> list = samples.get( i, null );
			if( list == null )
				continue;
			for( int p = 0, n = list.size(); p < n; p++ )
			{
				// Ratio of measured to reference frequency for this note; 444 Hz against 440 Hz
				// gives about 1.009.
				double r = list.get( p ).frequency / freq;
				ras.add( r );
				avg += r;
				devs += r * r;
			}
		}

		final int n = ras.size();
		if( n <= 0 )
			return;

		avg /= n;

		devs /= n;
		// Variance is the mean of squares minus the squared mean, clamped at zero so rounding
		// cannot push sqrt below zero.
		double iSTD = Math.sqrt( Math.max( 0, devs - avg * avg ) );
		double max = avg + iSTD, min = avg - iSTD, vAvg = 0;

		// average only the ratios within one standard deviation
		int vn = 0;
		for( double r : ras ) {
			// The 1e-6 slack keeps ratios that sit exactly on a bound inside the band, including
			// the case where all ratios are equal and min equals max.
			if( r - min >= -1e-6 && r - max <= 1e-6 ) {
				vAvg += r;
				vn++;
			}
		}
		// Example: ratios 1.00, 1.01 and 1.20 give mean 1.07 and deviation about 0.092, so the
		// band is about 0.978 to 1.162 and gainFactor becomes (1.00 + 1.01) / 2 = 1.005.
		gainFactor = vn == 0 ? 1 : (float)( vAvg / vn );
		mergeSamples( 20 );
	}

	public void load( Context ctx )
	{
		samples.clear();
		SharedPreferences sp = ctx.getSharedPreferences( "xs_ap", Context.MODE_PRIVATE );
		for( int i = NOTE_MIN; i <= NOTE_MAX; i++ ) {
			String key = "n" + i + "_f";
			if( !sp.contains( key ) )
				continue;
			CalibrationSample cur = new CalibrationSample();
			cur.frequency = sp.getFloat( key, 0 );
            cur.volume = sp.getFloat( "n" + i + "_v", 0 );
            cur.clarity = sp.getFloat( "n" + i + "_p", 0 );
            // Only entries with positive frequency and volume and clarity above 0.4 are restored;
            // for any other entry the note gets no list at all.
            if( cur.frequency > 0 && cur.volume > 0 && cur.clarity > 0.4 ) {
				cur.note = i;
				cur.flagged = false;
				List<CalibrationSample> vector = new ArrayList<CalibrationSample>();
				vector.add( cur );
				samples.put( i, vector );
			}
		}
		// Falls back to 1 when no gain factor has been saved.
		gainFactor = sp.getFloat( "xs_apf", 1 );
	}

	public void addSample( CalibrationSample data )
	{
		// Samples outside the calibrated note range are dropped without error.
		if( data.note < NOTE_MIN || data.note > NOTE_MAX )
			return;
		List<CalibrationSample> buf = samples.get( data.note, null );
		if( buf == null )
			samples.put( data.note, buf = new ArrayList<CalibrationSample>() );
		buf.add( data );// 保存所有的录音采样
	}

	public void save( Context ctx )
	{
		// Must run before the loop, because the loop writes only element 0 of each list; merging
		// first makes that element the average of all samples.
		mergeSamples( 1 );
		SharedPreferences sp = ctx.getSharedPreferences( "xs_ap", Context.MODE_PRIVATE );
		for( int i = 0, n = samples.size(); i < n; i++ ) {
			int idx = samples.keyAt( i );
			CalibrationSample data = samples.valueAt( i ).get( 0 );
			String k = "n" + idx + "_f";
			// Keys take the form n<note>_f, _v and _p for frequency, volume and clarity, which is
			// the layout load reads back.
			sp.edit().putFloat( k, (float)data.frequency ).apply();
			k = "n" + idx + "_v";
			sp.edit().putFloat( k, (float)data.volume ).apply();
			k = "n" + idx + "_p";
			sp.edit().putFloat( k, (float)data.clarity ).apply();
		}

		sp.edit().putFloat( "xs_apf", gainFactor ).apply();
		sp.edit().apply();
	}
}
