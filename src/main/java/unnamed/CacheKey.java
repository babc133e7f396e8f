/*
 * Key made of a string plus an optional byte array, matched by string equality and byte-by-byte
 * content. Two keys built from equal data therefore hash and compare alike.
 */
package unnamed;

public final class CacheKey {
 private String key;
 private byte[] data;
 
 public final String getKey(){
  return key;
 }
 
 public final byte[] getData(){
  return data;
 }
 
 public final int hashCode(){
  // Each byte is XORed into the string hash, shifted by 0, 8, 16 or 24 bits in turn; e.g. bytes
  // {1,2} give key.hashCode() ^ 1 ^ 512.
  int result = key.hashCode();
  if(data != null){
   int bits = 0;
   for(int i = 0; i < data.length; i += 1){
    bits = 8 * (i % 4);
    result ^= data[i] << bits;
   }
  }
  return result;
 }
 
 public final boolean equals(Object obj){
  byte[] data2;
  if(obj == null || key == null) throw new NullPointerException();
  CacheKey temp = (CacheKey)obj;
  CacheKey other = temp;
  if(!key.equals(temp.key)) return false;
  if(data == null && (data2 = other.data) == null) return true;
  else if(data != null && (data2 = other.data) != null){
   if(data.length != data2.length) return false;
   for(int i = 0; i < data.length && i < data2.length; i += 1)
    if(data[i] != data2[i]) return false;
   return true;
  }else return false;
 }
 
 public CacheKey(String key, byte[] data){
  this.key = key;
  this.data = data;
 }
} //End class
