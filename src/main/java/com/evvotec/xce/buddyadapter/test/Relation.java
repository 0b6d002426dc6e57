package com.evvotec.xce.buddyadapter.test;

public class Relation {

	public int from;
	public int to;
	
	Relation(int from,int to){
		this.from=from;
		this.to=to;
	}
	
	/**
	 * The hash depends only on from; equals compares both from and to.
	 */
	@Override
	public int hashCode() {
		return from;
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof Relation)){
			return false;
		}
		Relation r = (Relation)o;
		if(from==r.from && to==r.to){
			return true;
		}else{
			return false;
		}
	}
	
}
