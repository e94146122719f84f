package com.solbetro;

/**
 * A named MIDP record store holding numbered string records (1..count) or an int array of count
 * elements (element i in record i + 1, as text). No method throws: failures print a message.
 */
public final class RecordStore
{
  // The RMS store, null when it could not be opened
  javax.microedition.rms.RecordStore store = null;

  // Store name and number of records
  String name;
  int count;

  // Constructor: open or create the store
  public RecordStore(String name, int recordCount)
  {
    this.name = name;
    count = recordCount;
    open();
  } // RecordStore()

  private void open()
  {
    try { store = javax.microedition.rms.RecordStore.openRecordStore(name, true); }
    catch (Exception e) { System.out.println("can't open the record store " + name + e); }
  } // open()

  // Records stored so far, 0 for a new store
  public final int getRecordCount()
  {
    try { return store.getNumRecords(); }
    catch (Exception e) { return 0; }
  } // getRecordCount()

  // Write record id (1-based), adding records up to id when they do not exist yet
  public final void setRecord(String value, int id)
  {
    try
    {
      byte[] data = value.getBytes("UTF-8");
      while (store.getNextRecordID() <= id) store.addRecord(new byte[0], 0, 0);
      store.setRecord(id, data, 0, data.length);
    }
    catch (Exception e) { System.out.println("can't write record " + id + " of " + name + e); }
  } // setRecord()

  // Read record id (1-based), "0" when it is missing
  public final String getRecord(int id)
  {
    try
    {
      byte[] data = store.getRecord(id);
      if (data != null) return new String(data, "UTF-8");
    }
    catch (Exception e) { }
    return "0";
  } // getRecord()

  // Store the whole array
  public final void writeInts(int[] values)
  {
    for (int i = 0; i < values.length; i++) writeInt(i, values[i]);
  } // writeInts()

  // Store one element (0-based index)
  public final void writeInt(int index, int value)
  {
    setRecord(String.valueOf(value), index + 1);
  } // writeInt()

  // A new array of count elements, 0 where nothing is stored
  public final int[] readInts()
  {
    int[] values = new int[count];
    for (int i = 0; i < count; i++)
    {
      try { values[i] = Integer.parseInt(getRecord(i + 1)); }
      catch (Exception e) { values[i] = 0; }
    }
    return values;
  } // readInts()

  // Clear the store: it is deleted and opened again empty, so the next start writes the defaults
  public final void clear()
  {
    close();
    try { javax.microedition.rms.RecordStore.deleteRecordStore(name); }
    catch (Exception e) { System.out.println("can't delete the record store " + name + e); }
    open();
  } // clear()

  // Close the store
  public final void close()
  {
    try { store.closeRecordStore(); }
    catch (Exception e) { }
    store = null;
  } // close()

} // class RecordStore
