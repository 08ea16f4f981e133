/*
 * Holds one queue snapshot as two parallel arrays indexed together: label and token per row.
 */
package gartaro.dataobjects;

public class TokenQueueObject
{
	public String roomlabel[];
	public String tokennumber[];
	
	public TokenQueueObject(int cnt)
	{
		roomlabel = new String[cnt];
		tokennumber = new String[cnt];
	}
}
