/**
 * Stores objects in a fixed-size ring that overwrites the oldest entry once full, and reads them
 * back oldest first by position.
 */
class MyDrawList {

	protected Object array[];
	protected int start = 0;
	protected int end = 0;
	protected int number = 0;

	public MyDrawList(int size) {
		array = new Object[size];
		number = 0;
		end = 0;
		start = 0;
	}

	public int size() {
		return (number);
	}

	public synchronized void insert(Object obj) {
		if (number < array.length){
			// start advances before storing, so the first entry lands at index 1 while end stays 0
			// until the ring fills.
			start++;
			start %= array.length;
			array[start] = obj;
			number++;
		}
		else {
			// full: drop the oldest entry
			end++;
			end %= array.length;
			start++;
			start %= array.length;
			array[start] = obj;

		}
	}

	public synchronized Object peek(int n) {
		// end sits one slot before the oldest entry; with capacity 4 after five inserts, end is 1,
		// so peek(0) reads index 2, the oldest.
		return (array[(end + 1 + n) % array.length]);

	}

}
