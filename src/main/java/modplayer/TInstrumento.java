/*
 * Plain holder for one sample's bytes with its tuning, volume and loop fields.
 */
package modplayer;

class TInstrumento {
	  String SampleName;
	  int length;
	 byte[] data;
	  
	  int sampleType, finetune, volume, sampleOffset, loopStart,
		loopEnd, loopLength;

	  int scaledFineTune, clockPeriod, minPeriod, maxPeriod;
	  

}
